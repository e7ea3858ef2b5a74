/*
 * RxJava Function that turns a thrown error into whatever
 * ProxyHandler.RetryOnConnectionFailure.retryOrFail returns for the retry decision captured at
 * construction. Because it uses raw types, apply casts its input to Throwable, and any other input
 * throws ClassCastException.
 */
package com.ks.kaishustory.network.proxy;

import io.reactivex.functions.Function;

final class ProxyHandlerErrorFunction implements Function {
    private final ProxyHandler.RetryOnConnectionFailure handler;

    private ProxyHandlerErrorFunction(ProxyHandler.RetryOnConnectionFailure retryDecision) {
        handler = retryDecision;
    }

    private static Function get(ProxyHandler.RetryOnConnectionFailure retryDecision) {
        return new ProxyHandlerErrorFunction(retryDecision);
    }

    /**
     * Builds a new wrapper on each call, so every caller gets its own copy of the retry decision
     * reference.
     */
    public static Function create(ProxyHandler.RetryOnConnectionFailure retryDecision) {
        return new ProxyHandlerErrorFunction(retryDecision);
    }

    @Override
    public Object apply(Object throwable) {
        return ProxyHandler.RetryOnConnectionFailure.retryOrFail(handler, (Throwable) throwable);
    }
}
