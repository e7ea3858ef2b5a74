package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Outcome of a request: resultCode 0 for success.
 */
@NotProguard
public interface IResponseCallback {
    /**
     * Any resultCode other than 0 is a failure.
     */
    void onFinish(int resultCode, String response);
}
