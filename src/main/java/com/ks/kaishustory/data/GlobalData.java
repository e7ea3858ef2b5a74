/*
 * Gives the current backend host without its trailing slash.
 */
package com.ks.kaishustory.data;

import com.ks.kaishustory.request.HttpRequestHelper;

/**
 * 全局用到的数据。
 */
public class GlobalData {

    /**
     * 点播页面的域名 (不带结尾的 /)：就是当前后台 (来自设置)。
     */
    public static String getDomain() {
        String host = HttpRequestHelper.getHost();
        // Removes a single slash only: "a.com//" gives "a.com/".
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
