/*
 * Answers membership questions for the current user from the shared static sUserVip and fetches
 * member data over HTTP. The status checks build on one another: isOpenedMember, then
 * IsMemberAvailable, then isShowRemainDay. currentMemberStatus and moreCurrentMemberStatus test
 * them in that order, so each callback only sees states the earlier tests let through. Network
 * calls use the master user's id through HttpRequestHelper and report through callbacks, and
 * closeVipTip saves the master user on an IO thread. memberSkip opens the member detail screen or
 * the purchase screen, depending on a fetched status.
 */
package com.ks.kaishustory.utils.vip;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.happy.lyrics.utils.TimeUtils;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.MemberStatusResult;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.DateTimeUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class MemberUtils {

    public static final int VIP_NOT_OPEN = 0;//未开通
    public static final int VIP_OPENED = 1;//已开通
    public static final int VIP_INVALIDED = 2;//已过期
    /**
     * VIP_EXPERIENCE is compared with cardType, not vipStatus, in isShowRemainDay and
     * getMemberCardTypeString. Its value 3 equals VIP_FREEZED, so card type 3 passes both the
     * experience checks and the freezed checks.
     */
    public static final int VIP_EXPERIENCE = 3;//冻结
    public static final int VIP_REFUND = 4;//退款

    public static final int VIP_YEAR = 1;//年卡
    public static final int VIP_MONTH = 2;//月卡
    public static final int VIP_FREEZED = 3;//体验卡
    /**
     * isMonthly value 0 means auto-renewing; isContinuousMonthlyMember tests the literal 0.
     */
    public static final int VIP_IS_MONTHLY = 0;//自动续费
    public static final int VIP_IS_NOT_MONTHLY = 1;//不自动续费

    /**
     * The shared VIP record read by every check here. Null counts as not a member and makes the
     * checks return false, "" or 0.
     */
    public static UserVip sUserVip;


    public static boolean IsMemberAvailable() {
        // Available means opened, serviceTime not past endTime, and a status that is neither
        // expired nor refunded; e.g. a serviceTime equal to endTime still counts as available.
        return isOpenedMember() && sUserVip != null && sUserVip.serviceTime <= sUserVip.endTime && sUserVip.vipStatus != MemberUtils.VIP_INVALIDED && sUserVip.vipStatus != MemberUtils.VIP_REFUND;
    }

    /**
     * @param format 时间格式
     * @return 按格式输出的vip到期时间
     */
    public static String getMemberEndTime(String format) {
        return sUserVip != null ? TimeUtils.getStringByFormat(sUserVip.endTime, format) : "";
    }


    /**
     * 从服务器刷新当前用户的VIP信息
     */
    public static void initVipInfo(boolean isLogin) {
        // Without a master user no request is made; exceptions while starting the request are only
        // printed.
        MasterUser masterUser = KaishuApplication.getMasterUser();
        if (masterUser == null)
            return;
        try {
            HttpRequestHelper.getVipInfo(masterUser.getUserid(), new VipInitCallback(masterUser, isLogin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void writeToLocal(MasterUser masterUser) {
        // Subscribes with no observer, so the write runs on an IO thread and the caller continues
        // at once.
        Observable.create(new MasterUserWriter(masterUser)).subscribeOn(Schedulers.io()).subscribe();
    }


    /**
     * 关闭vip提示信息，当天不再重复记录
     */
    public static void closeVipTip() {
        MasterUser masterUser = KaishuApplication.getMasterUser();
        if (masterUser == null || masterUser.userVip == null)
            return;

        // Writes only when the tip is not closed yet or the last close was not on the same day, so
        // repeated closes within one day cause no extra write.
        if (!masterUser.userVip.isCloseVipTip || !DateTimeUtil.isSameDay(masterUser.userVip.closeVipTipTime)) {
            masterUser.userVip.isCloseVipTip = true;
            masterUser.userVip.closeVipTipTime = System.currentTimeMillis();
            writeToLocal(masterUser);
        }
    }


    /**
     * 获取当前用户的VIP状态
     *
     * @param vipStatusChangeListener 回调，监听会员状态
     */
    public static void currentMemberStatus(MemberStatusLisenter vipStatusChangeListener) {
        if (vipStatusChangeListener == null)
            return;
        if (!isOpenedMember()) {//如果不是会员，直接通知，该用户不是会员
            vipStatusChangeListener.inNotVip();
        } else if (!IsMemberAvailable()) {
            vipStatusChangeListener.onVipInvalid();
        } else if (isShowRemainDay()) {
            vipStatusChangeListener.onVipCountDown();
        } else {
            vipStatusChangeListener.onVipAvailable();
        }
    }


    /**
     * @return 是否是已开通的会员
     */
    public static boolean isOpenedMember() {
        return !(sUserVip == null || sUserVip.vipStatus == VIP_NOT_OPEN);
    }


    //1、年卡到期前30天内开启显示
    //2、连续包月 隐藏
    //3、非连续包月 到期前7天内开启显示
    //4、体验卡一直显示
    public static boolean isShowRemainDay() {
        if (!isOpenedMember() || sUserVip == null)
            return false;

        // remainTime is compared as days; e.g. a year card with 30 returns true and with 31 false,
        // and a non-renewing month card with 7 returns true and with 8 false.
        int remainDay = sUserVip.remainTime;

        if (sUserVip.cardType == VIP_YEAR && remainDay <= 30) {//1、年卡到期前30天内开启显示
            return true;
        } else if (sUserVip.cardType == VIP_MONTH) {//月卡
            if (isContinuousMonthlyMember()) {//2、连续包月 隐藏
                return false;
            } else {//非连续包月
                if (remainDay <= 7)//3、非连续包月，到期前7天内开启显示
                    return true;
            }
        } else if (sUserVip.cardType == VIP_EXPERIENCE) {//4、体验卡一直显示
            return true;
        }
        // Any other card type, and a month card with more than 7 days left, reach this line.
        return false;
    }


    /**
     * @return 连续包月，服务端返回isMonthly=0表示 连续包月
     */
    public static boolean isContinuousMonthlyMember() {
        return sUserVip != null && sUserVip.cardType == VIP_MONTH && sUserVip.isMonthly == 0;
    }

    /**
     * @return vip已经过期了几天
     */
    public static int invalieDay() {
        // Only an expired record whose serviceTime is past endTime counts; any other record gives
        // 0.
        if (sUserVip != null && sUserVip.serviceTime > sUserVip.endTime && sUserVip.vipStatus == VIP_INVALIDED) {
            String serviceTime = TimeUtils.getStringByFormat(sUserVip.serviceTime, TimeUtils.dateFormatDD);
            String endTime = TimeUtils.getStringByFormat(sUserVip.endTime, TimeUtils.dateFormatDD);
            try {
                if (TextUtils.isEmpty(serviceTime) || TextUtils.isEmpty(endTime)) {
                    return 0;
                }
                // Both times are formatted with TimeUtils.dateFormatDD and subtracted as integers,
                // e.g. strings 15 and 12 give 3; empty or non-numeric strings give 0.
                return Integer.valueOf(serviceTime) - Integer.valueOf(endTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * @return 返回当前用户的vip卡类型描述
     */
    public static String getMemberCardTypeString() {
        if (sUserVip == null)
            return "";
        // Card type 3 maps to 体验卡, and any type outside 1 to 3 maps to 异常卡.
        switch (sUserVip.cardType) {
            case MemberUtils.VIP_YEAR:
                return "年卡";
            case MemberUtils.VIP_MONTH:
                return "月卡";
            case MemberUtils.VIP_EXPERIENCE:
                return "体验卡";
            default:
                return "异常卡";
        }
    }

    /**
     * @return 是否是月会员（包括自动续费，手动续费）
     */
    public static boolean isMonthMember() {
        return sUserVip != null && sUserVip.cardType == VIP_MONTH;
    }

    /**
     * @return 是否是年会员
     */
    public static boolean isYearMember() {
        return sUserVip != null && sUserVip.cardType == VIP_YEAR;
    }

    /**
     * @return 是否是体验会员
     */
    public static boolean isExpreienceMember() {
        return sUserVip != null && sUserVip.cardType == VIP_FREEZED;
    }

    /**
     * 按会员卡类型和状态回调对应的会员状态：
     * 非会员、已过期、需显示剩余天数的各类会员、正常可用的各类会员
     */
    public static void moreCurrentMemberStatus(MoreMemberStatusLisenter vipStatusChangeListener) {
        if (vipStatusChangeListener == null)
            return;

        if (!isOpenedMember()) {//如果不是会员
            vipStatusChangeListener.inNotVip();
        } else if (!IsMemberAvailable()) {//已过期的会员
            vipStatusChangeListener.onVipInvalid();
        } else if (isShowRemainDay()) {//需要显示剩余天数
            // A card type other than year, month or experience gets no callback in this branch or
            // in the next one.
            if (isYearMember()) {//如果是年卡
                vipStatusChangeListener.onYearMemberCoundown();
            } else if (isMonthMember()) {//如果是月卡
                vipStatusChangeListener.onMonthMemberCoundown();
            } else if (isExpreienceMember()) {//如果是体验卡
                vipStatusChangeListener.onExpreienceMemberCoundown();
            }
        } else {
            if (isYearMember()) {//如果是年卡
                vipStatusChangeListener.onYearMemberAvailable();
            } else if (isMonthMember()) {//如果是月卡
                vipStatusChangeListener.onMonthMemberAvailable();
            } else if (isExpreienceMember()) {//如果是体验卡
                vipStatusChangeListener.onExpreienceMemberAvailable();
            }
        }
    }


    public static void refreshMemberInfo(MemberBeanInfoLisenter lisenter) {
        // The user check and the request start sit inside try, so a missing user or a setup
        // exception both return without calling lisenter.
        try {
            MasterUser masterUser = KaishuApplication.getMasterUser();
            if (masterUser == null)
                return;
            HttpRequestHelper.getVipInfo(masterUser.getUserid(), new VipInfoCallback(masterUser, lisenter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 会员状态回调; bSuccess is false when the status could not be had
     */
    public interface IMemberInfoCallBack {
        void callBack(MemberStatusResult memberStatusResult, boolean bSuccess);
    }

    /**
     * 从服务器取当前用户的会员状态(会员名、到期日)
     */
    public static void currentMemberStatus(final IMemberInfoCallBack callBack) {
        HttpRequestHelper.getMemberStatus(new XMDataCallBack<MemberStatusResult>() {
            @Override
            public void onDataReceived(MemberStatusResult data) {
                // A response with no body is reported as a failure with null data.
                callBack.callBack(data, data != null);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                // The status code and message are dropped; callers only learn that the request
                // failed.
                callBack.callBack(null, false);
            }
        });
    }

    /**
     * 刷新会员信息后回调; the status itself is not looked up here (null)
     */
    public static void refreshMemberInfo(final IMemberInfoCallBack callBack) {
        // Adapts the UserVip listener to IMemberInfoCallBack and passes on only the success flag.
        refreshMemberInfo(new MemberBeanInfoLisenter() {
            @Override
            public void onMemberInfo(UserVip userVip, boolean bSuccess) {
                callBack.callBack(null, bSuccess);
            }
        });
    }

    /**
     * 会员入口: 会员去会员详情, 非会员去开通会员
     *
     * @param from 入口, 0 我的页面
     */
    public static void memberSkip(Activity activity, int from, MemberStatusResult memberStatusResult) {
        // A null result, or one with no member, goes to the purchase screen.
        Intent intent = new Intent();
        // The member screens are named, not linked, so the app's start can do without them.
        if (memberStatusResult != null && memberStatusResult.getMember() != null) {
            intent.setClassName(activity, "com.ks.kaishustory.pages.member.activity.MemberDetailActivity");
        } else {
            intent.setClassName(activity, "com.ks.kaishustory.activity.MemberBuyActivity");
        }
        activity.startActivity(intent);
    }

}
