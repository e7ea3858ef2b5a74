/*
 * Exposed to page JavaScript, onGetWebContentHeight waits for the given WebView's next layout
 * pass, reports its content height to the callback once, then removes its own listener so later
 * layouts are not reported.
 */
package com.ks.kaishustory.pages.vipproduct;

import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ks.kaishustory.listner.WebViewHeightCallback;

public class Mobile {
    @JavascriptInterface
    public void onGetWebContentHeight(final WebView webView, final WebViewHeightCallback webViewHeightCallback) {
        if (webView == null) {
            return;
        }
        webView.post(() -> webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = webView.getContentHeight();
                webViewHeightCallback.webViewHeightC(height);
                webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }));
    }
}
