package com.sobot.chat.listener;

/**
 * Stand-in for Sobot's app callback (com.sobot.chat.listener), registered through
 * SobotManager.get().setCallback: the chat page calls it when the user asks for the list of orders
 * (type, time range and sort as chosen on the page) and waits for the answer on listener.
 */
public interface SobotChatCallback {
    void fetchOrderLists(int type, int time, int timeSort, boolean showHUD, DataLoadListener listener);
}
