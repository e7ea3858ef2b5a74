package com.ks.kaishustory.network.proxy;

import io.reactivex.functions.Function;

/**
 * Adapts an error handler from ProxyHandler into an RxJava Function, e.g. for onErrorResumeNext.
 */
final class ProxyHandlerErrorFunction implements Function {
    private final ProxyHandler.AnonymousClass1 handler;

    private ProxyHandlerErrorFunction(ProxyHandler.AnonymousClass1 anonymousClass1) {
        handler = anonymousClass1;
    }

    private static Function get(ProxyHandler.AnonymousClass1 anonymousClass1) {
        return new ProxyHandlerErrorFunction(anonymousClass1);
    }

    public static Function create(ProxyHandler.AnonymousClass1 anonymousClass1) {
        return new ProxyHandlerErrorFunction(anonymousClass1);
    }

    @Override
    public Object apply(Object throwable) {
        // The cast assumes the stream only passes Throwables here; anything else throws
        // ClassCastException.
        return ProxyHandler.AnonymousClass1.lambda$null$2(handler, (Throwable) throwable);
    }
}
