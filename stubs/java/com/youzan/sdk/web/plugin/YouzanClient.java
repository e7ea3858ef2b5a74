package com.youzan.sdk.web.plugin;

import android.content.Intent;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.event.Event;

/**
 * Stand-in for the Youzan SDK's browser interface (com.youzan.sdk.web.plugin); YouzanBrowser
 * implements it.
 */
public interface YouzanClient {

    void subscribe(Event event);

    void sync(YouzanToken token);

    boolean pageGoBack();

    void receiveFile(int requestCode, Intent data);
}
