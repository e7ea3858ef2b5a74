/*
 * Receives the last-played story id; the grouped list passes it to its control row binding.
 */
package com.ks.kaishustory.adapter.groupadapter;

/**
 * 列表顶上的"上次播放": 滚到上次播放的故事
 */
public interface ILastTimeClick {
    void clickToScroll(int storyId);
}
