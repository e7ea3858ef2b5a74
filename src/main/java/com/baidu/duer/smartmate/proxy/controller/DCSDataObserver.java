package com.baidu.duer.smartmate.proxy.controller;

/**
 * Hears one kind of data from the device; override the form wanted.
 */
public abstract class DCSDataObserver<T> {

    /**
     * @param name the directive's name
     */
    public void onDataChanaged(String name, T data) {
    }

    /**
     * The payload as text, for the third-party channel.
     */
    public void onData(String data) {
    }
}
