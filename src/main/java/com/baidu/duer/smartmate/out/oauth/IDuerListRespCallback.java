/*
 * Reports a call's outcome: either the raw JSON text, or a numeric error code with its
 * description.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@Deprecated
@NotProguard
public interface IDuerListRespCallback {
    void onSuccess(String jsonContent);
    void onError(long errorCode, String description);
}
