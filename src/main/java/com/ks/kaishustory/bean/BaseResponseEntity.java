package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Response with errcode, errmsg and the payload under "result".
 */
public class BaseResponseEntity<T> implements Serializable {

    public int errcode;
    public String errmsg;
    /**
     * May be null even when isSuccess is true, so check it separately.
     */
    public T result;

    /**
     * Success is errcode 0, whatever result holds.
     */
    public boolean isSuccess() {
        return errcode == 0;
    }

    public T getResult() {
        return result;
    }
}
