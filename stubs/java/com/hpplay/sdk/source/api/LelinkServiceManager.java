/*
 * Stand-in for the Hpplay (Lebo) casting SDK, which no registry serves: the device search. This is
 * a stand-in: no network search is made and no casting receiver is rebuilt, so browsing finds the
 * devices added with addServiceInfo (by a test or the start driver) and none otherwise.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkServiceManager {

    public static final int TYPE_ALL = 0;

    private static LelinkServiceManager sInstance;

    private final List<LelinkServiceInfo> devices = new ArrayList<>();
    private IBrowseListener browseListener;
    private boolean browsing;

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LelinkServiceManager();
        }
        return sInstance;
    }

    public synchronized void setOnBrowseListener(IBrowseListener listener) {
        this.browseListener = listener;
    }

    /**
     * Reports the known devices now, and again whenever one is added until stopBrowse.
     */
    public synchronized void browse(int type) {
        browsing = true;
        report(IBrowseListener.BROWSE_SUCCESS);
    }

    public synchronized void stopBrowse() {
        if (browsing) {
            browsing = false;
            report(IBrowseListener.BROWSE_STOP);
        }
    }

    /**
     * The stand-in's way to make a receiver known (the real SDK finds them on the network).
     */
    public synchronized void addServiceInfo(LelinkServiceInfo info) {
        if (!isKnown(info)) {
            devices.add(info);
        }
        if (browsing) {
            report(IBrowseListener.BROWSE_SUCCESS);
        }
    }

    synchronized boolean isKnown(LelinkServiceInfo info) {
        if (info == null) {
            return false;
        }
        for (LelinkServiceInfo device : devices) {
            if (device.getUid().equals(info.getUid())) {
                return true;
            }
        }
        return false;
    }

    private void report(int resultCode) {
        if (browseListener != null) {
            browseListener.onBrowse(resultCode, new ArrayList<>(devices));
        }
    }
}
