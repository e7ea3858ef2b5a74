package com.ks.kaishustory.event;

/**
 * 功能描述:打卡列表"只看我的"点击事件
 */

public class CampClickOnlyMeEvent {
    /**
     * true: only the current user's entries are listed.
     */
    public boolean isSelected;

    /**
     * Carries the new state of the "only me" toggle each time it changes.
     */
    public CampClickOnlyMeEvent(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
