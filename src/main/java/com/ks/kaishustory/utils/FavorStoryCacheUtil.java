/*
 * Keeps, for each logged-in user, the set of story ids marked as liked. The set lives in one
 * private preferences file under the key "favor_" plus the master user id. Each public method
 * reads the set and writes it back only if it changed. The methods are synchronized so that two
 * updates can't overwrite each other.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.kaishustory.KaishuApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * 本机记着的当前用户喜欢的故事 (故事 id)，每个用户一份；播放条和锁屏用它显示喜欢的状态。
 */
public class FavorStoryCacheUtil {

    private static final String FILE_NAME = "favor_story_cache";

    public static synchronized void cacheInFavorStoryList(int storyId) {
        Set<String> ids = read();
        if (ids.add(String.valueOf(storyId))) {
            write(ids);
        }
    }

    public static synchronized void removeFavorStoryList(int storyId) {
        Set<String> ids = read();
        if (ids.remove(String.valueOf(storyId))) {
            write(ids);
        }
    }

    public static synchronized boolean containInFavorStoryList(int storyId) {
        return read().contains(String.valueOf(storyId));
    }

    private static SharedPreferences sp() {
        return KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String key() {
        return "favor_" + KaishuApplication.getMasterUserId();
    }

    private static Set<String> read() {
        // The stored set is copied because the set getStringSet returns must not be modified. Ids
        // are kept as text, so story 42 is stored as "42".
        return new HashSet<>(sp().getStringSet(key(), new HashSet<String>()));
    }

    private static void write(Set<String> ids) {
        sp().edit().putStringSet(key(), ids).apply();
    }
}
