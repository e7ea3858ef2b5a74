/*
 * Sizes Fresco's decoded-image memory cache from the JVM's maximum heap.
 */
package com.ks.kaishustory.fresco;

/**
 * Fresco 缓存的大小。
 */
public class FrescoConfigConstants {

    /**
     * maxMemory is a long and can exceed int range; clamping to Integer.MAX_VALUE keeps the int
     * cast from wrapping to a negative size.
     */
    private static final int MAX_HEAP_SIZE = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory());

    /** 解码后图片的内存缓存：可用堆的四分之一 */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
}
