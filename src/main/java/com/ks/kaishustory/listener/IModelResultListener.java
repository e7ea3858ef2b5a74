package com.ks.kaishustory.listener;

/**
 * Result of a model (network) request: the parsed data, or one of two failures.
 */
public interface IModelResultListener<T> {

    /**
     * Receives the payload of an answer the server marked as OK.
     */
    void onSuccess(T t);

    /** The request failed without an answer (no network, timeout). */
    void onFailure();

    /** The server answered with an error code and message. */
    void onFailure(String code, String msg);
}
