/*
 * Exposes connect, close and send methods to the JavaScript of a WebView page, runs each through
 * the Homate AP helper, and reports the result back to the page. Every helper listener funnels its
 * error code into postCallback, which calls the page's JSCallBackCode function. The SDK is
 * initialised in the constructor, so it is ready before any bridge call arrives.
 */
package com.baidu.duer.smartmate.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import homateap.orvibo.com.config.*;

public class OrviboJsInterface {
    private HomateApHelper homateApHelper;
    private WebView webView;
    private Handler handler;

    /**
     * Each bridge method checks the WebView it keeps here, so a null WebView turns all three into
     * no-ops.
     */
    public OrviboJsInterface(Context context, WebView webView) {
        homateApHelper = HomateApHelper.getInstance(context);
        this.webView = webView;
        homateApHelper.initSdk(true);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * WebView calls must run on the main thread, while bridge methods run on a WebView background
     * thread, so the script call is posted to the main looper.
     */
    private void postCallback(final int callBackCode) {
        if (webView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("orviboTest", "orviboTest:postCallback:" + callBackCode);
                webView.loadUrl("javascript:JSCallBackCode(" + callBackCode + ")");
            }
        });
    }

    @JavascriptInterface
    public void homemateConnect() {
        Log.i("orviboTest", "orviboTest:homemateConnect");
        if (homateApHelper != null && webView != null) {
            homateApHelper.homemateConnect(new HomemateConnectResultListener() {
                @Override
                public void OnConnect(ErrorCode errorCode) {
                    // The page receives the enum ordinal, not a name, so reordering the ErrorCode
                    // constants changes the numbers the page sees.
                    postCallback(errorCode.ordinal());
                }
            });
        }
    }

    @JavascriptInterface
    public void homemateClose() {
        Log.i("orviboTest", "orviboTest:homemateClose");
        if (homateApHelper != null && webView != null) {
            homateApHelper.homemateClose(new HomemateCloseResultListener() {
                @Override
                public void OnClose(ErrorCode errorCode) {
                    postCallback(errorCode.ordinal());
                }
            });
        }
    }

    @JavascriptInterface
    public void homemateSend(String data) {
        Log.i("orviboTest", "orviboTest:homemateSend：data:" + data);
        if (homateApHelper != null && webView != null) {
            homateApHelper.homemateSend(data, new HomemateSendResultListener() {
                @Override
                public void OnSend(ErrorCode errorCode) {
                    postCallback(errorCode.ordinal());
                }
            });
        }
    }
}
