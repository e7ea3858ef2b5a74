package com.ks.kaishustory.utils.vip;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.event.RefreshHomeRightsEvent;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.ks.kaishustory.utils.BusProvider;
import com.kszhy.http.okhttp.request.RequestCall;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The member info read at login: it becomes the user's (keeping the day the renewal tip was
 * closed), MemberUtils' current one, and is saved; after a fresh login the home page is told.
 */
public class VipInitCallback extends StringCallbackRequestCall {

    final MasterUser masterUser;
    private final boolean isLogin;

    public VipInitCallback(MasterUser masterUser, boolean isLogin) {
        this.masterUser = masterUser;
        this.isLogin = isLogin;
    }

    /**
     * The member info of the answer, or null when it failed.
     */
    static UserVip parseVip(String response) {
        PublicUseBean bean = PublicUseBean.parse(response);
        // A null bean, a non-zero errcode or a missing result all give null.
        if (bean == null || bean.errcode != 0 || bean.result == null) {
            return null;
        }
        // The result is turned back into JSON text so that UserVip.parse can read it.
        return UserVip.parse(JSON.toJSONString(bean.result));
    }

    /**
     * Keeps the tip state of the old info, makes the new one current and saves the user. Nothing
     * changes when the user logged out or changed meanwhile.
     */
    static boolean apply(MasterUser masterUser, UserVip userVip) {
        // The user is compared by identity, so an answer arriving after logout or a user switch is
        // dropped.
        if (userVip == null || masterUser != KaishuApplication.getMasterUser()) {
            return false;
        }
        UserVip old = masterUser.userVip;
        // The tip fields are copied onto the new info, so a tip closed earlier stays closed after
        // a refresh.
        if (old != null) {
            userVip.isCloseVipTip = old.isCloseVipTip;
            userVip.closeVipTipTime = old.closeVipTipTime;
        }
        masterUser.userVip = userVip;
        MemberUtils.sUserVip = userVip;
        // The file is written on the io scheduler. This method returns before the write finishes.
        Observable.create(new MasterUserWriter(masterUser)).subscribeOn(Schedulers.io()).subscribe();
        return true;
    }

    @Override
    public PublicUseBean onResponse(RequestCall call, String response, int id) {
        // The home page is told only after a fresh login whose info was applied.
        if (apply(masterUser, parseVip(response)) && isLogin) {
            BusProvider.getInstance().post(new RefreshHomeRightsEvent());
        }
        return null;
    }
}
