package com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean;

/**
 * The device as the cloud sees it: online or not.
 */
public class ServerStatus {
    /**
     * False when the response leaves it out.
     */
    private boolean online;

    public boolean isOnline() {
        return online;
    }
}
