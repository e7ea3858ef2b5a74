/*
 * Adds a play bar at the bottom of each page's root frame and keeps it in step with the player.
 * onContentReady inflates the bar, places it from marginBottom and wires two clicks. The icon
 * toggles playback through PlayingControlHelper and refreshes at once; the rest of the bar posts
 * an AudioIconClickEvent on the bus. freshPlayingIcon reads the current story and
 * MusicServiceUtil.isPlaying each time it runs, so the bar shows the state only as of its last
 * call.
 */
package com.ks.kaishustory.base.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.AudioIconClickEvent;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;

/**
 * 底部带播放条的页面基类: 播放条盖在根布局底部, 显示正在播放的故事名,
 * 按钮随播放状态切换播放/暂停图标, 点击按钮播放或暂停, 点击播放条其余部分发 AudioIconClickEvent (打开播放页)。
 * 状态变化时由子类(收到播放事件或 onResume)调 freshPlayingIcon 刷新。
 */
public abstract class KSAbstractActivityBottomBar extends KSAbstractActivity {

    /** 底部播放条, 子类可按需显示或隐藏 */
    protected View bottomPlayBar;
    private ImageView mPlayIcon;
    private TextView mPlayName;

    /**
     * 播放条离屏幕底边的距离(px), 默认贴底; 返回小于 0 时本页不显示播放条 (底部有自己按钮栏的页面)。
     */
    protected int marginBottom(String pageName) {
        return 0;
    }

    @Override
    void onContentReady(FrameLayout rootFrame) {
        bottomPlayBar = getLayoutInflater().inflate(R.layout.ks_bottom_play_bar, rootFrame, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The margin is asked for with the page's analytics name, so a subclass can vary it per
        // page. For example, 0 keeps the bar flush with the bottom, 48 lifts it 48 px, and -1
        // hides it, though it is still added and wired.
        int margin = marginBottom(getUmPageName());
        if (margin >= 0) {
            params.bottomMargin = margin;
        } else {
            bottomPlayBar.setVisibility(View.GONE);
        }
        rootFrame.addView(bottomPlayBar, params);
        mPlayIcon = (ImageView) bottomPlayBar.findViewById(R.id.ks_play_bar_icon);
        mPlayName = (TextView) bottomPlayBar.findViewById(R.id.ks_play_bar_name);
        bottomPlayBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new AudioIconClickEvent());
            }
        });
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayingControlHelper.playOrPause(PlayingControlHelper.getPlayingStory(),
                        PlayingControlHelper.isAblum(), PlayingControlHelper.getAblumBean());
                freshPlayingIcon();
            }
        });
        updatePlayBarIconAndName();
    }

    /** 按当前播放状态刷新播放条: 故事名和播放/暂停图标 */
    protected void freshPlayingIcon() {
        // Null until onContentReady has run, so calls made earlier do nothing.
        if (mPlayIcon == null) {
            return;
        }
        StoryBean story = PlayingControlHelper.getPlayingStory();
        mPlayName.setText(story != null ? story.getStoryname() : "");
        boolean playing = MusicServiceUtil.isPlaying();
        mPlayIcon.setImageResource(playing ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        mPlayIcon.setSelected(playing);
    }

    /** 播放的故事换了时调用 */
    public void updatePlayBarIconAndName() {
        freshPlayingIcon();
    }

    /** 把播放条移出屏幕底边(true)或移回原位(false) */
    protected void doTransView(boolean out) {
        if (bottomPlayBar != null) {
            // getHeight is 0 before the bar has been laid out, so moving it out that early leaves
            // it in place.
            bottomPlayBar.setTranslationY(out ? bottomPlayBar.getHeight() : 0);
        }
    }

    /** 播放条回到原位并按当前播放刷新 */
    protected void autoAdjustPlayBarRemind() {
        doTransView(false);
        freshPlayingIcon();
    }
}
