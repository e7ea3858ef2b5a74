package cn.com.broadlink.blletasync.callback;

/**
 * Receives the JSON answer of an asynchronous request.
 */
public interface BLLetAsyncRequestCallbacker {

    /**
     * result is the JSON text of the answer.
     */
    void onResult(String result);
}
