/*
 * Saves the last play list as JSON, together with the index of the playing story, in a private
 * SharedPreferences file. It reads them back with that story marked as playing. One instance is
 * built lazily on the application context. Both methods are synchronized, so a save and a read on
 * this instance never interleave.
 */
package com.ks.kaishustory.playingcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.StoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 记着最后的播放列表和正在播的那一首，下次打开应用时播放条接着用。
 */
public class PlayingProgressCacheHelper {

    private static final String FILE_NAME = "playing_cache";
    private static final String KEY_LIST = "playing_list";
    private static final String KEY_INDEX = "playing_index";

    /**
     * Created on the first getInstance call; the synchronized getter keeps it to a single
     * instance.
     */
    private static PlayingProgressCacheHelper instance;
    private final SharedPreferences sp;

    public static synchronized PlayingProgressCacheHelper getInstance() {
        if (instance == null) {
            instance = new PlayingProgressCacheHelper(KaishuApplication.getContext());
        }
        return instance;
    }

    private PlayingProgressCacheHelper(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 播放器换了列表或换了一首时存下来：playingIndex 是正在播的那首的位置。
     */
    public synchronized void saveAllStorysPlayingList(List<StoryBean> list, int playingIndex) {
        // A null or empty list removes both keys, so a later read gives an empty list instead of
        // an old one.
        if (list == null || list.isEmpty()) {
            sp.edit().remove(KEY_LIST).remove(KEY_INDEX).apply();
            return;
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after a save sees the new list.
        sp.edit().putString(KEY_LIST, JSON.toJSONString(list)).putInt(KEY_INDEX, playingIndex).apply();
    }

    /**
     * 存着的列表，正在播的那首 playing 为 1，其余为 0；没有时是空列表。
     */
    public synchronized List<StoryBean> getAllStorysPlayingList() {
        List<StoryBean> result = new ArrayList<>();
        String json = sp.getString(KEY_LIST, null);
        // Nothing saved: an empty list, never null.
        if (json == null) {
            return result;
        }
        try {
            List<StoryBean> list = JSON.parseArray(json, StoryBean.class);
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        // The index defaults to 0. Example: 3 stories with index 1 give flags 0,1,0; an index of 5
        // leaves all three at 0.
        int index = sp.getInt(KEY_INDEX, 0);
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setPlaying(i == index ? 1 : 0);
        }
        return result;
    }
}
