/*
 * Reads a page map's has-next flag to tell whether another page follows.
 */
package com.ks.kaishustory.request;

import java.util.Map;

/**
 * Keys of the page map of {@link Events.OnRecommendStoryAlbumListEventCallBack}.
 */
public class HttpUtils {

    public static final String MODEL_LIST = "model_list";
    public static final String MODEL_HAS_NEXT = "model_has_next";

    public static boolean getHasNextPage(Map<String, Object> result) {
        Object more = result == null ? null : result.get(MODEL_HAS_NEXT);
        // A null map, a missing key or a non-Boolean value gives false.
        return more instanceof Boolean && (Boolean) more;
    }
}
