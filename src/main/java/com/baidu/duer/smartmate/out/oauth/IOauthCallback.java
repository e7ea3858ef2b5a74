package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Outcome of a device authorisation.
 */
@NotProguard
public interface IOauthCallback {
    void onSuccess();

    /**
     * Called instead of onSuccess when the authorisation does not go through.
     */
    void onError(int errorCode, String errorMsg);
}
