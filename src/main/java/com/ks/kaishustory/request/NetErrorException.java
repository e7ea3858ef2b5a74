package com.ks.kaishustory.request;

/**
 * A failed request as an exception: the code (errcode, HTTP status or one of the helper's CODE_
 * values) and the message.
 */
public class NetErrorException extends Exception {

    private final int code;

    public NetErrorException(int code, String message) {
        // The message is read back with getMessage(); only the code has its own getter.
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
