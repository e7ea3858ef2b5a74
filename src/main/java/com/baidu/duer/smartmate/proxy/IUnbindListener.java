/*
 * Callback reporting an unbind result: failure with an error code and message, or success.
 */
package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

@Deprecated
@NotProguard
public interface IUnbindListener {
    void onFail(int errorCode, String msg);

    void onSuccess();
}
