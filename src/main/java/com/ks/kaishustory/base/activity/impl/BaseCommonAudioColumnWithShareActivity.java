/*
 * Play-bar base built on the custom-share activity. initView registers on the event bus before the
 * subclass builds its content. Every EXOPlayStateEvent and each resume refreshes the playing icon.
 * onDestroy unregisters before the superclass teardown, and onPause records a behavior point
 * first.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;

import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

/**
 * 支持分享功能的 playWidget Activity
 */
public abstract class BaseCommonAudioColumnWithShareActivity extends AbstractActivitySelfCustomizeShare {

    protected void initView(Bundle savedInstanceState){
        BusProvider.getInstance().register(this);
        initContentView(savedInstanceState);
    }

    /**
     * bar一般和contentView紧密联系  所以需要初始化顺序
     */
    protected abstract void initContentView(Bundle savedInstanceState);


    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event){
        freshPlayingIcon();
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        freshPlayingIcon();
    }


    @Override
    protected void onPause() {
        AnalysisBehaviorPointRecoder.my_heard_back();
        super.onPause();
    }
}
