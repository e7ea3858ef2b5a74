/*
 * Stand-in for RxCache 1.8 for RxJava 2 (io.rx_cache2, not served by any registry): how long a
 * provider's data stays valid; without it the data never expires.
 */
package io.rx_cache2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LifeCache {

    long duration();

    TimeUnit timeUnit();
}
