/*
 * Replaces the player's queue with a copy of the given list and starts playback at the chosen
 * story. It then opens the player screen, with a title picked from the list's source.
 */
package com.ks.kaishustory.manager;

import android.app.Activity;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 换一个新的播放列表：从 first 那首开始播，并打开播放页。
 */
public class PlayListManager {

    private static final PlayListManager INSTANCE = new PlayListManager();

    public static PlayListManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param model 列表从哪来 (如 HttpRequestHelper.MODEL_FAVORESTORY 我喜欢的故事)，决定播放页的标题
     */
    public void newPlayList(Activity activity, StoryBean first, List<StoryBean> list, String model) {
        // With no activity, or a null or empty list, nothing happens and the current queue stays
        // as it is.
        if (activity == null || list == null || list.isEmpty()) {
            return;
        }
        // A first that is null, or not in the list (indexOf gives -1), falls back to index 0.
        int index = first == null ? 0 : Math.max(0, list.indexOf(first));
        PlayingControlHelper.setAblumBean(null);
        PlayingControlHelper.setPlayingList(new ArrayList<>(list), false, index);
        PlayingControlHelper.setTitle(titleOf(model));
        PlayingControlHelper.play(activity);
        StoryPlayerActivity.show(activity);
    }

    static String titleOf(String model) {
        return HttpRequestHelper.MODEL_FAVORESTORY.equals(model) ? "我喜欢的故事" : "播放列表";
    }
}
