package com.youzan.open.basic;

import com.ks.kaishustory.bean.BaseBean;

import java.io.Serializable;

/**
 * 有赞登录态: the backend's answer to the token requests; result holds the access token and the
 * cookie that the shop pages are opened with.
 */
public class YzToken extends BaseBean {

    public Result result;

    /**
     * Serializable, so it can be put in an Intent or Bundle extra.
     */
    public static class Result implements Serializable {
        public String access_token;
        public String cookie_key;
        public String cookie_value;
    }
}
