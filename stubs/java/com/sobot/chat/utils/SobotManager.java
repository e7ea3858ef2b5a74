package com.sobot.chat.utils;

import com.sobot.chat.listener.SobotChatCallback;

/**
 * Stand-in for Sobot's callback holder (com.sobot.chat.utils): keeps the app's SobotChatCallback
 * for the chat page.
 */
public class SobotManager {

    private static final SobotManager sInstance = new SobotManager();

    private SobotChatCallback mCallback;

    public static SobotManager get() {
        return sInstance;
    }

    public void setCallback(SobotChatCallback callback) {
        mCallback = callback;
    }

    public SobotChatCallback getCallback() {
        return mCallback;
    }
}
