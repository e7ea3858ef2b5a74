/*
 * Delivers a request's outcome to the caller: the parsed result on success, or an error code and
 * message on failure.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IResponseWithParamCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode, String errorMsg);
}
