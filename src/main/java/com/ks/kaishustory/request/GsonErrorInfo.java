package com.ks.kaishustory.request;

/**
 * A failed request: the code (errcode, HTTP status or one of the helper's CODE_ values) and the
 * message to show.
 */
public class GsonErrorInfo {

    public int code;
    public String message;

    /**
     * GsonHttpReponseCallback fills this from the failure's code and message.
     */
    public GsonErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
