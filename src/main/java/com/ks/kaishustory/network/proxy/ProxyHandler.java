package com.ks.kaishustory.network.proxy;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Wraps the Retrofit service: each request Observable it returns is subscribed again once when
 * it fails for want of a connection (an IOException); an answer of the server, error or not,
 * goes through unchanged.
 */
public class ProxyHandler implements InvocationHandler {

    /**
     * One extra attempt, so a request is tried at most twice.
     */
    static final int MAX_RETRIES = 1;

    private final Object target;

    private ProxyHandler(Object target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service, T target) {
        // The proxy implements only the service interface.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new ProxyHandler(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The reflection wrapper is unwrapped, so callers see the service's own exception.
            throw e.getCause();
        }
        // Only Observables get the retry. Other return types pass through unchanged.
        if (result instanceof Observable) {
            return ((Observable<?>) result).retryWhen(new RetryOnConnectionFailure());
        }
        return result;
    }

    /**
     * The retry decision of one request: counts the failures it has seen.
     */
    static class RetryOnConnectionFailure implements Function<Observable<Throwable>, ObservableSource<?>> {
        /**
         * One handler is made per returned Observable, so this count is shared by every
         * subscription to it.
         */
        private int retries;

        @Override
        @SuppressWarnings("unchecked")
        public ObservableSource<?> apply(Observable<Throwable> errors) {
            return errors.flatMap(ProxyHandlerErrorFunction.create(this));
        }

        /** Retry (emit) for a connection failure while retries remain, else end with the error. */
        static ObservableSource<?> retryOrFail(RetryOnConnectionFailure handler, Throwable throwable) {
            // An error answer of the server is not an IOException and fails at once.
            if (throwable instanceof IOException && handler.retries < MAX_RETRIES) {
                handler.retries++;
                // Any emitted item triggers the resubscription. The value itself is not used.
                return Observable.just(handler.retries);
            }
            return Observable.error(throwable);
        }
    }
}
