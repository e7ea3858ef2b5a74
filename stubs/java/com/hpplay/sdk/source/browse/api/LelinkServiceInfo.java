/*
 * Stand-in for the Hpplay (Lebo) casting SDK, which no registry serves: a casting receiver (a TV)
 * found on the local network. This is a stand-in: it only carries the device's identity and state.
 */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private final String uid;
    private final String name;
    private boolean connect;

    public LelinkServiceInfo(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
