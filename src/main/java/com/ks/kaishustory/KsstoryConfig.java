package com.ks.kaishustory;

/**
 * App-wide switches kept for the running process.
 */
public class KsstoryConfig {

    // 新用户数据引导：首次进入引导页时展示一次
    public static boolean showNewUserDataGuide = true;
}
