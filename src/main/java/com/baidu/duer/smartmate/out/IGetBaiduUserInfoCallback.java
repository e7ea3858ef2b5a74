/*
 * Deprecated callback that delivers either a fetched user-info object or an error code with a
 * message.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 获取百度用户信息回调
 */

@NotProguard
@Deprecated
public interface IGetBaiduUserInfoCallback {
    void onSuccess(BaiduUserInfo baiduUserInfo);

    void onError(int errorCode, String errorMessage);
}
