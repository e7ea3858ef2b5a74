package com.ks.kaishustory.request;

/**
 * An answer as received: its HTTP status and body.
 */
public class ResponseEntity {

    private final int httpCode;
    private final String content;

    public ResponseEntity(int httpCode, String content) {
        this.httpCode = httpCode;
        this.content = content;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getContentAsString() {
        return content;
    }

    public boolean isOk() {
        return httpCode >= 200 && httpCode < 300;
    }
}
