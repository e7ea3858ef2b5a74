package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Response of the comment calls, with the payload under "data".
 */
public class BaseResult<T> implements Serializable {

    /**
     * Null when the response has no "data".
     */
    public T data;

    public T getData() {
        return data;
    }
}
