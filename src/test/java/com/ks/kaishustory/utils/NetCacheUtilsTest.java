/*
 * Checks that NetCacheUtils keeps the last non-blank answer for each key: null reads the stored
 * value and text stores it. The ad list and mmwk banner caches keep separate entries.
 */
package com.ks.kaishustory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetCacheUtilsTest {

    @Test
    public void keepsTheLastGoodAnswerPerKey() {
        assertNull(NetCacheUtils.adListCache(null));
        NetCacheUtils.adListCache("{\"errcode\":0,\"result\":{\"list\":[1]}}");
        NetCacheUtils.adListCache("{\"errcode\":0,\"result\":{\"list\":[2]}}");
        // an empty answer does not replace the good one
        NetCacheUtils.adListCache("  ");

        // The second good answer replaced the first, and the ad list writes left the mmwk banner
        // cache empty.
        assertEquals("{\"errcode\":0,\"result\":{\"list\":[2]}}", NetCacheUtils.adListCache(null));
        assertNull(NetCacheUtils.mmwkBannerCache(null));
    }
}
