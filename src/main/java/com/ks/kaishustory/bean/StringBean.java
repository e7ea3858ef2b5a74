package com.ks.kaishustory.bean;

/**
 * A response kept as its raw text, for callers that parse it themselves.
 */
public class StringBean extends BaseBean {

    /**
     * The response body as text, left for the caller to parse.
     */
    public String str;
}
