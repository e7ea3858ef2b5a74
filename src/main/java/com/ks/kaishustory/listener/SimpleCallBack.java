/*
 * A bare callback with no arguments; AccomDownloadHelper fires it when its download dialog closes.
 */
package com.ks.kaishustory.listener;

public interface SimpleCallBack {
    void callBack();
}
