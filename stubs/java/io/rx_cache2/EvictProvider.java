/*
 * Stand-in for RxCache 1.8 for RxJava 2 (io.rx_cache2, not served by any registry): passed as true,
 * the provider's cached data (every dynamic key) is dropped before loading again.
 */
package io.rx_cache2;

public class EvictProvider {

    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
