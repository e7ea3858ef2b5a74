/*
 * Reads profile data of the current master user from the application.
 */
package com.ks.kaishustory.utils;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.MasterUser;

/**
 * 当前登录用户的资料。
 */
public class LoginHelper {

    private static final LoginHelper INSTANCE = new LoginHelper();

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /** 头像地址，没登录为空串 */
    public String getUserIcon() {
        MasterUser user = KaishuApplication.getMasterUser();
        // Never returns null: no user or no avatar address gives an empty string.
        return user == null || user.getHeadimgurl() == null ? "" : user.getHeadimgurl();
    }
}
