/*
 * Pure string building: the url gets query parameters appended, and nothing is fetched or checked.
 */
package com.ks.kaishustory.utils;

/**
 * 播放地址。
 */
public class PlayUtils {

    /**
     * 投屏用的地址：原地址加上课程、集数和播放凭证 (电视端拿它取加密的视频)。
     */
    public static String getCastScreenPlayUrl(String url, long courseId, long episodeId, String mtsToken) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url);
        // The separator follows the url: "a.m3u8" becomes "a.m3u8?courseId=3&episodeId=7", while
        // "a.m3u8?x=1" gets "&courseId=3&episodeId=7".
        sb.append(url.contains("?") ? '&' : '?');
        sb.append("courseId=").append(courseId);
        sb.append("&episodeId=").append(episodeId);
        if (mtsToken != null && mtsToken.length() > 0) {
            // The token is URI-encoded so an & or = inside it cannot split the query; a null or
            // empty token adds nothing.
            sb.append("&MtsHlsUriToken=").append(android.net.Uri.encode(mtsToken));
        }
        return sb.toString();
    }
}
