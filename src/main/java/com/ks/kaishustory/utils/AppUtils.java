/*
 * Reports the packaging channel through ChannelUtils' cached lookup.
 */
package com.ks.kaishustory.utils;

/**
 * 应用本身的信息。
 */
public class AppUtils {

    /** 渠道号 (打包时写进安装包的渠道) */
    public static String getChannelId() {
        return ChannelUtils.getUmengChannel();
    }
}
