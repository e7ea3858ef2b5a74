package com.ks.kaishustory.request;

/**
 * The answer parsed into T, or the failure as an ExceptionInfo.
 */
public abstract class KsResponseCallback<T> extends HttpRequestHelper.Reply<T> {

    /**
     * Cached answers are taken unless setIsUseCache(false) was called.
     */
    private boolean useCache = true;
    private boolean showFailToast;

    /** false: an answer from the HTTP cache is not taken (the callback hears a failure). */
    public void setIsUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /** A failure's message is shown as a toast. */
    public void setIsShowFailToast(boolean showFailToast) {
        this.showFailToast = showFailToast;
    }

    public abstract void onSuccess(T result);

    public void onFail(ExceptionInfo error) {
    }

    @Override
    void ok(T data, String body) {
        // A cached answer refused here goes through fail, so the toast (if set) and onFail run in
        // place of onSuccess.
        if (fromCache && !useCache) {
            fail(HttpRequestHelper.CODE_NO_ANSWER, HttpRequestHelper.MSG_NO_ANSWER, null);
            return;
        }
        onSuccess(data);
    }

    @Override
    void fail(int code, String msg, Exception e) {
        // Off by default; the message shown is the failure's, which may be null.
        if (showFailToast) {
            com.ks.kaishustory.utils.ToastUtil.showMessage(msg);
        }
        onFail(new ExceptionInfo(code, msg));
    }
}
