/*
 * Hands back the outcome of a Huawei account sign-in: the signed-in account, or a failure code.
 */
package com.ks.kaishustory.login;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * 华为帐号授权的结果。
 */
public interface ILoginCallback {

    void signFail(int code);

    void signSuccess(SignInHuaweiId signInHuaweiId);
}
