package com.ks.kaishustory.request;

/**
 * A failed request: the code (errcode, HTTP status or one of the helper's CODE_ values) and the
 * message to show.
 */
public class ExceptionInfo {

    public int code;
    public String message;

    public ExceptionInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
