package com.youzan.sdk;

/**
 * Stand-in for the Youzan SDK's sign-in token (com.youzan.sdk): the access token and the cookie
 * that YouzanBrowser.sync sets for the shop pages.
 */
public class YouzanToken {

    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
