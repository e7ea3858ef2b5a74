package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * The user's account info; no caller reads its fields yet.
 */
@NotProguard
public class BaiduUserInfo {
}
