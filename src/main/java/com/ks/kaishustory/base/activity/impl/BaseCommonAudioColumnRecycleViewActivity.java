/*
 * List-based version of the play-bar base. initView lets the list parent set up first, then
 * registers on the event bus, then calls the subclass's initContentView. Play-state events and
 * resumes refresh the playing icon, and onPause records a behavior point. Unlike the sibling
 * bases, onDestroy unregisters only after the superclass teardown has run.
 */
package com.ks.kaishustory.base.activity.impl;

import android.os.Bundle;

import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

/**
 * 这个的recycleview是必须的 不是必须的可以用继承 BaseCommonAudioColumnActivity的方式
 *      此类也是合集专辑 但是也是列表形式的类型
 */
public abstract class BaseCommonAudioColumnRecycleViewActivity<T> extends RecycleViewActivityTwinklingRefresh<T> {

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The parent's list setup runs before registration and content building, so
        // initContentView can rely on it.
        super.initView(savedInstanceState);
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
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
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
