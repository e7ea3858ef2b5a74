/*
 * Base for screens with a bottom play bar. initView registers the activity on the shared event bus
 * and then lets the subclass build its content. Each EXOPlayStateEvent and each resume refreshes
 * the playing icon. onDestroy unregisters before the superclass teardown, and onPause records a
 * behavior point before the superclass pauses.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;

import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

/**
 * 底部有个播放栏的Activity可以继承这个  节省相关的重复代码
 */
public abstract class BaseCommonAudioColumnActivity extends KSAbstractActivityBottomBar {

    protected void initView(Bundle savedInstanceState){
        BusProvider.getInstance().register(this);
        // Registration comes first, so a play-state event posted while the content is being built
        // still reaches this activity.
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
