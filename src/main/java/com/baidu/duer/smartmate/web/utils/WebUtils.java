package com.baidu.duer.smartmate.web.utils;

import com.baidu.duer.smartmate.Config;

/**
 * The token that the web pages and the device channels use ("Bearer " + access token).
 */
public class WebUtils {

    /**
     * volatile so a token set on one thread is seen by readers on any other.
     */
    private static volatile String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String bearerToken) {
        token = bearerToken;
    }

    public static String getServerUrl() {
        return Config.getServerUrl();
    }
}
