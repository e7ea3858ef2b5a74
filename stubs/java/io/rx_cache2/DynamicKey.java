/*
 * Stand-in for RxCache 1.8 for RxJava 2 (io.rx_cache2, not served by any registry): the key that
 * keeps one provider's cached data apart per value (e.g. per user or page).
 */
package io.rx_cache2;

public class DynamicKey {

    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
