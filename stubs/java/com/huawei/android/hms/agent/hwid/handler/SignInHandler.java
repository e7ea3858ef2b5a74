package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * Stand-in for the HMS agent's Huawei ID sign-in callback (see HMSAgent): rtnCode 0 with the
 * account, else an error code and no account.
 */
public interface SignInHandler {
    void onResult(int rtnCode, SignInHuaweiId signInResult);
}
