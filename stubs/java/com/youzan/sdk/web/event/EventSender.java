package com.youzan.sdk.web.event;

import org.json.JSONObject;

/**
 * Stand-in for the Youzan SDK's event payload (com.youzan.sdk.web.event): the JSON data a page
 * sent with its event (see YouzanBrowser).
 */
public class EventSender {

    private final JSONObject mData;

    public EventSender(JSONObject data) {
        mData = data == null ? new JSONObject() : data;
    }

    /** 页面要求退出的层级 */
    public int getExitFrame() {
        return mData.optInt("exitFrame");
    }

    public JSONObject getData() {
        return mData;
    }
}
