package com.android.internal.util;

/**
 * Test host only: the hidden framework interface Fresco 1.9.0 refers to, absent from android-all 15.
 */
public interface Predicate<T> {
    /**
     * Only this one method with this exact signature is needed by Fresco.
     */
    boolean apply(T t);
}
