package com.baidu.duer.smartmate.home.bean;

/**
 * A directive the device received, as the server lists it; no caller reads its fields yet.
 */
public class DirectiveBean {
}
