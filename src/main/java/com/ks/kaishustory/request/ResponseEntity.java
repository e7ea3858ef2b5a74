package com.ks.kaishustory.request;

/**
 * An answer as received: whether it came with a good HTTP status (isOk), its code (0 for an
 * answer whose envelope says errcode 0) and its body.
 */
public class ResponseEntity {

    private final int status;
    private final int httpCode;
    private final String content;

    /**
     * The first argument is the status that isOk tests, the second the code returned by
     * getHttpCode.
     */
    public ResponseEntity(int status, int httpCode, String content) {
        this.status = status;
        this.httpCode = httpCode;
        this.content = content;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getContentAsString() {
        return content;
    }

    /**
     * 200 to 299 is ok: 204 passes, 304 does not.
     */
    public boolean isOk() {
        return status >= 200 && status < 300;
    }
}
