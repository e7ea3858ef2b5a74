package com.ks.kaishustory.utils;

import com.sobot.chat.listener.DataLoadListener;
import com.sobot.chat.listener.SobotChatCallback;

/**
 * Answers the customer-service chat's questions from the app: the user's orders come from
 * SobotChatManager, with its loading dialog when the chat asks for one.
 */
public class SobotChatCallbackAdapter implements SobotChatCallback {

    private final SobotChatManager manager;

    public SobotChatCallbackAdapter(SobotChatManager manager) {
        this.manager = manager;
    }

    @Override
    public void fetchOrderLists(int type, int time, int timeSort, boolean showHUD, DataLoadListener listener) {
        // The loading dialog opens before the request starts. showHUD is still passed on, so
        // SobotChatManager gets the same flag.
        if (showHUD) {
            manager.showLoadingDialog();
        }
        manager.fetchOrderLists(type, time, timeSort, showHUD, listener);
    }
}
