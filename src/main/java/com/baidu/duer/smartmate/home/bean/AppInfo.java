package com.baidu.duer.smartmate.home.bean;

/**
 * The product's app info; no caller reads its fields yet.
 */
public class AppInfo {
}
