/*
 * Sets up the FREE channel. It first stores the loaded channel's gif and background colour on the
 * hosting station activity, then lets the base class handle the data.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import com.ks.kaishustory.bean.BroadcastingChannelBean;

/**
 * 电台·随心听
 */
public class ListenToHeartFragment extends BroadcastingChannelFragment {

    @Override
    protected String getChannel() {
        return "FREE";
    }

    @Override
    protected String getChannelTitle() {
        return "随心听";
    }

    @Override
    protected void onChannel(BroadcastingChannelBean data) {
        // station() may return null, for example when the fragment is not attached to a
        // BroadcastingStationActivity. In that case only the base handling runs.
        BroadcastingStationActivity station = station();
        if (station != null) {
            station.freeGifUrl = data.gifurl;
            station.freeBgColor = data.bgcolor;
        }
        super.onChannel(data);
    }
}
