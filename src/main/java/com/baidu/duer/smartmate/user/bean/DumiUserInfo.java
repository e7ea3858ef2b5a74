package com.baidu.duer.smartmate.user.bean;

/**
 * The assistant user's info; no caller reads its fields yet.
 */
public class DumiUserInfo {
}
