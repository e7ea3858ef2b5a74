package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Response whose payload sits under "data".
 */
public class BaseJsonBean<T> implements Serializable {

    /**
     * Null until set or parsed; check it before use.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
