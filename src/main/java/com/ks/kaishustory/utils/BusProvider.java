package com.ks.kaishustory.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: screens register on it and post the events of com.ks.kaishustory.event.
 */
public class BusProvider {

    public static EventBus getInstance() {
        // This is the library's default bus, so code calling EventBus.getDefault() directly uses
        // the same one.
        return EventBus.getDefault();
    }
}
