/*
 * Lets WebView JavaScript write messages to the Android info log under one fixed tag.
 */
package com.baidu.duer.view.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class LogJs {

    public LogJs() {
    }

    @JavascriptInterface
    public static String getInterface() {
        return "duer_js_interface";
    }

    @JavascriptInterface
    public void log(String log) {
        Log.i("MYLOG", "log==" + log);
    }
}
