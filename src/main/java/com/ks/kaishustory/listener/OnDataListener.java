package com.ks.kaishustory.listener;

/**
 * Result of a request: the response and what was parsed from it, or an error.
 */
public interface OnDataListener {

    /**
     * @param json       the raw response text
     * @param baseParser the parsed object, when the request parsed one
     * @param tag        the tag the request was sent with
     */
    void onComplete(String json, Object baseParser, String tag);

    /**
     * @return true when the error was handled here, false to leave it to the default handling
     */
    boolean onError(int errType, Throwable e);
}
