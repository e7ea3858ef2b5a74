/*
 * Holds the logged-in user's profile, token, balance, gift, card and VIP data, parsed from JSON by
 * parse. Most accessors are plain getters and setters. setHeadimgurl posts an avatar-change event,
 * and setVipData filters the rights data, writes the whole object to a file and posts a home
 * refresh. Two getters normalise stored strings: the balance text is trimmed and sex is mapped to
 * an int.
 */
package com.ks.kaishustory.bean;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.event.ModifyIconAndName;
import com.ks.kaishustory.event.RefreshHomeRightsEvent;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;

import java.io.Serializable;

/**
 *创建用户的bean,用来shared
 */

public class MasterUser implements Serializable {
    /**
     * Fixed, so objects already written by writeObjectToFile can still be read after compatible
     * class changes.
     */
    private static final long serialVersionUID = 7981560250804078637L;

    /**
     * Kept as a string: getSex maps "1" to 1, "0" to 0 and anything else to -1.
     */
    private String sex = "1";

    private String token;

    private String nickname;

    private String birthday = "";

    private String headimgurl = "";

    private String userid;

    private String mykbcount;

    private long giftId;

    private String giftImgUrl = "";

    private int readcardorder;

    private int hascardcount;

    private boolean isfirst;

    ////二级昵称
    private String nickname2 ="";

    //二级头像
    private String headimgurl2 ="";

    //是否是华为账号
    private boolean isHuaweiAccount =false;

    //是否首次更新感兴趣的板块
    private boolean interestFlag =false;

    public static MasterUser parse(String json) {
        return (MasterUser) BeanParseUtil.parse(json, MasterUser.class);
    }

    private UserRightsData vipData;

    /**
     * Public, unlike the other fields, and not touched by any method here.
     */
    public UserVip userVip;

    private String getMykbcount() {
        return mykbcount;
        }

    public String getBirthday() {
        return birthday;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftImgUrl() {
        return giftImgUrl;
    }

    public int getHascardcount() {
        return hascardcount;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getHeadimgurl2() {
        return headimgurl2;
    }

    /**
     * Cuts the stored balance to at most 7 characters, then drops a trailing ".00" or ".0". For
     * example, "12.00" becomes "12", "3.0" becomes "3", and "12345.678" becomes "12345.6". A null
     * balance throws inside the try and yields "0".
     */
    public String getMykbcountString(){
        try {
            String kbcount = getMykbcount();
            if (kbcount.length() > 7){
                kbcount = kbcount.substring(0,7);
            }
            if (kbcount.endsWith(".00")){
                kbcount = kbcount.replace(".00","");
            } else if (kbcount.endsWith(".0")){
                kbcount = kbcount.replace(".0","");
            }
            return kbcount;
        }catch (Exception e){
            return "0";
        }

    }

    public String getNickname() {
        return nickname;
    }

    public String getNickname2() {
        return nickname2;
    }

    public int getReadcardorder() {
        return readcardorder;
    }

    /**
     * A null or unknown value, such as the "2" that setSex(2) would store, gives -1.
     */
    public int getSex() {
        if ("1".equals(sex)){
            return 1;
        } else if ("0".equals(sex)){
            return 0;
        } else {
            return -1;
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public UserRightsData getVipData() {
        return vipData;
    }

    public boolean isHuaweiAccount() {
        return isHuaweiAccount;
    }

    public boolean isInterestFlag() {
        return interestFlag;
    }

    public boolean isfirst() {
        return isfirst;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftImgUrl(String giftImgUrl) {
        this.giftImgUrl = giftImgUrl;
    }

    public void setHascardcount(int hascardcount) {
        this.hascardcount = hascardcount;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
        // Posted on every call, even when the URL is unchanged. setNickname posts nothing.
        BusProvider.getInstance().post(new ModifyIconAndName());
    }

    public void setHeadimgurl2(String headimgurl2) {
        this.headimgurl2 = headimgurl2;
    }

    public void setHuaweiAccount(boolean huaweiAccount) {
        isHuaweiAccount = huaweiAccount;
    }

    public void setInterestFlag(boolean interestFlag) {
        this.interestFlag = interestFlag;
    }

    public void setIsfirst(boolean isfirst) {
        this.isfirst = isfirst;
    }

    public void setMykbcount(String mykbcount) {
        this.mykbcount = mykbcount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNickname2(String nickname2) {
        this.nickname2 = nickname2;
    }

    public void setReadcardorder(int readcardorder) {
        this.readcardorder = readcardorder;
    }

    /**
     * Stores the decimal text, so only 0 and 1 round-trip through getSex.
     */
    public void setSex(int sex) {
        this.sex = String.valueOf(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Keeps only rights data with remaindays above 0; null or expired data is stored as null. The
     * reset, file write and refresh event below run in every case, including when the data was
     * cleared.
     */
    public void setVipData(UserRightsData vipData) {
        if (vipData != null && vipData.remaindays > 0){
            this.vipData = vipData;
        } else {
            this.vipData = null;
        }
        // 重置获取时间
        KaishuApplication.resetVipInfoTimeException();
        // 重新写入文件
        CommonUtils.writeObjectToFile(this);

        // 抛出事件到首页刷新
        BusProvider.getInstance().post(new RefreshHomeRightsEvent());
    }
}
