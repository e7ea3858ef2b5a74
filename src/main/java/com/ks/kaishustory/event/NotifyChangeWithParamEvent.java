package com.ks.kaishustory.event;

/**
 * 功能描述:带参数的变化事件; what eventValue holds depends on the page (a bound phone number,
 * or "count,id" for a like count)
 */

public class NotifyChangeWithParamEvent {
    /**
     * Example for a like count: "12,345" means count 12 for id 345.
     */
    public String eventValue;

    public NotifyChangeWithParamEvent(String eventValue) {
        this.eventValue = eventValue;
    }
}
