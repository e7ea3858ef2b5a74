/*
 * Stand-in for the Hpplay (Lebo) casting SDK, which no registry serves: the listener of a device
 * search. This is a stand-in (see LelinkServiceManager).
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    int BROWSE_SUCCESS = 1;
    int BROWSE_STOP = 2;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
