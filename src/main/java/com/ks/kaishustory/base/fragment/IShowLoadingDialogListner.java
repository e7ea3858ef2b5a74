/*
 * Lets adapters and other helpers show or hide the host page's loading dialog.
 */
package com.ks.kaishustory.base.fragment;

/**
 * 让适配器等能弹出/关掉所在页面的加载框。
 */
public interface IShowLoadingDialogListner {

    void showLoadingDialog();

    void dismissLoadingDialog();
}
