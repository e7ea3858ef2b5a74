package com.ks.kaishustory.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer as a ResponseEntity and whether it is the same as the last answer to the same URL
 * (the page may then skip redrawing); a failure brings its message and cause.
 */
public abstract class RequestCallBack extends HttpRequestHelper.Reply<String> {

    /**
     * The last body per URL, shared by every instance and never cleared; access holds its own
     * lock.
     */
    private static final Map<String, String> sLastAnswers = new HashMap<>();

    public abstract void onSuccess(ResponseEntity responseEntity, boolean unchanged);

    public void onFailure(String error, Throwable cause) {
    }

    @Override
    boolean wholeBody() {
        return true;
    }

    @Override
    void ok(String data, String body) {
        boolean unchanged;
        synchronized (sLastAnswers) {
            // Without a request, all such answers share one key.
            String key = request == null ? "" : request.url().toString();
            // put returns the previous body, so the first answer for a URL is never unchanged.
            unchanged = body.equals(sLastAnswers.put(key, body));
        }
        onSuccess(new ResponseEntity(httpCode, 0, body), unchanged);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        onFailure(msg, e != null ? e : new HttpException(code, msg));
    }
}
