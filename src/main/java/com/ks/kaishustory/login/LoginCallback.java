/*
 * Stages of one third-party login; onFinish closes each attempt and carries the user, or null.
 */
package com.ks.kaishustory.login;

import com.ks.kaishustory.bean.AccountBean;

/**
 * 第三方登录的过程：开始请求、成功 (已设为登录用户)、失败，最后总会收到 onFinish。
 */
public interface LoginCallback {

    void onStartQuest(Object value);

    void onSuccess(AccountBean accountBean);

    void onFailure(Throwable e);

    void onFinish(Object value);
}
