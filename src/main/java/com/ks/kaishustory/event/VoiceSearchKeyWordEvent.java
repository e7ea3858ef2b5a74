package com.ks.kaishustory.event;

/**
 * 功能描述:语音搜索得到关键字事件
 */

public class VoiceSearchKeyWordEvent {
    /**
     * The keyword is stored as given; empty or null is not filtered here.
     */
    public String keyWord;
    /**
     * The search page's start type (1: opened from the voice search page).
     */
    public int startType;

    public VoiceSearchKeyWordEvent(String keyWord, int startType) {
        this.keyWord = keyWord;
        this.startType = startType;
    }
}
