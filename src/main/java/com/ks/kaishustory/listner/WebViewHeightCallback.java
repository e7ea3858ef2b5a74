package com.ks.kaishustory.listner;

/**
 * Callback that receives a web view's content height.
 */
public interface WebViewHeightCallback {
    /** The web view's content height, once it has been laid out. */
    void webViewHeightC(int height);
}
