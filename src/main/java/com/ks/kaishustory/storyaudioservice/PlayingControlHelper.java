package com.ks.kaishustory.storyaudioservice;

import android.content.Context;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制: the list being played, its current story and the play mode. Screens set the list
 * (setAblumBean, setPlayingList, setTitle) and call play; next/previous move through the list as
 * the play mode says. The music service plays getPlayingStory().
 */
public class PlayingControlHelper {

    // 顺序播放: stops after the last story; the buttons stop at both ends
    public static final Integer MODE_LIST_ONE = 1;
    // 列表循环
    public static final Integer MODE_REPEAT_LIST = 2;
    // 单曲循环: a finished story starts again; next/previous still move through the list
    public static final Integer MODE_REPEAT_ONE = 3;

    /**
     * Read from the saved "PLAY_MODE" at start; null until then, and taken as MODE_REPEAT_LIST.
     */
    public static Integer playMode;

    /**
     * playingIndex stays inside playingList while the list has stories, and is 0 when it is empty.
     */
    private static final List<StoryBean> playingList = new ArrayList<>();
    private static int playingIndex;
    private static boolean isAblum;
    private static AblumBean ablumBean;
    private static String title;
    private static int belongProductId;

    public static void setAblumBean(AblumBean bean) {
        ablumBean = bean;
    }

    public static AblumBean getAblumBean() {
        return ablumBean;
    }

    public static void setTitle(String t) {
        title = t;
    }

    public static String getTitle() {
        return title;
    }

    /** The product the list was bought as, 0 when none. */
    public static void setBelongProductId(int productId) {
        belongProductId = productId;
    }

    public static int getBelongProductId() {
        return belongProductId;
    }

    public static void setPlayingList(List<StoryBean> list, int index) {
        setPlayingList(list, false, index);
    }

    /**
     * The list is copied; an index outside it starts at the first story. A new list is not from
     * a product until setBelongProductId says so.
     */
    public static void setPlayingList(List<StoryBean> list, boolean ablum, int index) {
        // Copied without nulls, and the index refers to the copy. For [a, null, b] with index 2,
        // the copy is [a, b], so index 2 is out of range and becomes 0.
        playingList.clear();
        if (list != null) {
            for (StoryBean story : list) {
                if (story != null) {
                    playingList.add(story);
                }
            }
        }
        isAblum = ablum;
        // Reset so the previous list's product does not carry over.
        belongProductId = 0;
        playingIndex = index >= 0 && index < playingList.size() ? index : 0;
    }

    public static boolean isAblum() {
        return isAblum;
    }

    public static List<StoryBean> getPlayingList() {
        return playingList;
    }

    public static int getPlayingIndex() {
        return playingIndex;
    }

    /** True when there is a story to play. */
    public static boolean isAvailable() {
        return !playingList.isEmpty();
    }

    public static StoryBean getPlayingStory() {
        if (playingList.isEmpty()) {
            return null;
        }
        return playingList.get(playingIndex);
    }

    public static boolean isFirstStory() {
        return playingIndex == 0;
    }

    public static boolean isLastStory() {
        // False on an empty list (0 != -1), while isFirstStory is true there.
        return playingIndex == playingList.size() - 1;
    }

    private static int mode() {
        // A null mode means list repeat.
        return playMode == null ? MODE_REPEAT_LIST : playMode;
    }

    /**
     * 下一首 (user's choice): the next story, wrapping to the first except in sequence mode, where
     * the last story stays current. Returns the story now current.
     */
    public static StoryBean extractNext() {
        if (playingList.isEmpty()) {
            return null;
        }
        // With 3 stories at index 2, sequence mode stays at 2 and the other modes go to 0. Single
        // repeat moves like list repeat here.
        if (!isLastStory()) {
            playingIndex++;
        } else if (!MODE_LIST_ONE.equals(mode())) {
            playingIndex = 0;
        }
        return getPlayingStory();
    }

    /** 上一首: as extractNext, backwards. */
    public static StoryBean extractPre() {
        if (playingList.isEmpty()) {
            return null;
        }
        if (!isFirstStory()) {
            playingIndex--;
        } else if (!MODE_LIST_ONE.equals(mode())) {
            // Wraps to the last story, at index size - 1.
            playingIndex = playingList.size() - 1;
        }
        return getPlayingStory();
    }

    /**
     * The story to play after the current one finished by itself: the same one in single repeat,
     * the next (wrapping) in list repeat, the next or null after the last in sequence mode.
     */
    static StoryBean extractNextOnCompletion() {
        if (playingList.isEmpty()) {
            return null;
        }
        if (MODE_REPEAT_ONE.equals(mode())) {
            // The same story, without moving the index.
            return getPlayingStory();
        }
        if (isLastStory() && MODE_LIST_ONE.equals(mode())) {
            // The index stays on the last story.
            return null;
        }
        return extractNext();
    }

    /** Makes the story with this id and voice type current; false when it is not in the list. */
    static boolean moveTo(int storyId, int voiceType) {
        // The first match wins. Id and voice type must both match, so one story in two voice types
        // makes two entries.
        for (int i = 0; i < playingList.size(); i++) {
            StoryBean story = playingList.get(i);
            if (story.getStoryid() == storyId && story.getVoicetype() == voiceType) {
                playingIndex = i;
                return true;
            }
        }
        return false;
    }

    /** Plays the current story from its start. */
    public static void play(Context context) {
        StoryBean story = getPlayingStory();
        if (story == null) {
            return;
        }
        MusicServiceUtil.init(context);
        MusicServiceUtil.play(story.getStoryid(), story.getVoicetype());
    }

    /**
     * The story's play button: pauses it (playing or loading) or resumes it when it is the current
     * story, otherwise plays it alone (as part of an album when isAblum, with its album bean).
     */
    public static void playOrPause(StoryBean story, boolean ablum, AblumBean bean) {
        if (story == null) {
            return;
        }
        if (story.equals(getPlayingStory())) {
            int state = MusicServiceUtil.getCurrentPlayState();
            // Playing or loading pauses; paused resumes. Other states fall through and play from
            // the start.
            if (state == android.media.session.PlaybackState.STATE_PLAYING
                    || state == android.media.session.PlaybackState.STATE_BUFFERING) {
                // A null context keeps the context already kept.
                MusicServiceUtil.pausePlay(null);
                return;
            }
            if (state == android.media.session.PlaybackState.STATE_PAUSED) {
                MusicServiceUtil.reStart();
                return;
            }
        } else {
            // The old list is dropped for a one-story list, and belongProductId goes back to 0.
            List<StoryBean> list = new ArrayList<>();
            list.add(story);
            setAblumBean(bean);
            setPlayingList(list, ablum, 0);
            setTitle(story.getStoryname());
        }
        // The application context lets play start the service when it is not running.
        MusicServiceUtil.init(KaishuApplication.getContext());
        // moveTo finds the story in the list: at index 0 when the list was just replaced.
        MusicServiceUtil.play(story.getStoryid(), story.getVoicetype());
    }
}
