package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Response with a code, a message and the payload under "data".
 */
public class KsBaseResponse<T> implements Serializable {

    public int code;
    public String msg;
    /**
     * Null until filled; read it only after checking code.
     */
    public T data;
}
