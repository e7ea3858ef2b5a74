/*
 * Reports an asynchronous outcome: the result value, or a numeric error code with a message.
 */
package com.ks.kaishustory.listner;

public interface ICallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
