package com.sobot.chat.listener;

import com.sobot.chat.data.SobotChatOrderBean;

import java.util.List;

/**
 * Stand-in for Sobot's data-load callback (com.sobot.chat.listener): the app answers the chat's
 * request for orders through it.
 */
public interface DataLoadListener {
    void onSuccess(List<SobotChatOrderBean.OrderDataViewModule> list);

    void onFailed(String message);
}
