/*
 * Tells a third-party sender whether its message went out; ControllerManager calls onSucceed only
 * for SUCCESS.
 */
package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IThirdPartySendListener {
    void onSucceed();

    void onFailed();
}
