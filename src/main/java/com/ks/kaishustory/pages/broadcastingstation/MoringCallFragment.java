/*
 * Sets up the WAKE_UP channel. It keeps both the in-period and out-of-period gif and colour on the
 * station activity, and shows the pair that fits the current moment in the header.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import com.ks.kaishustory.bean.BroadcastingChannelBean;

/**
 * 电台·叫早：叫早时段和其他时段用不同的动图和底色
 */
public class MoringCallFragment extends BroadcastingChannelFragment {

    @Override
    protected String getChannel() {
        return "WAKE_UP";
    }

    @Override
    protected String getChannelTitle() {
        return "叫早";
    }

    @Override
    protected boolean isOpenedDirectly() {
        // This is true only when the arguments carry is_morning set to true. Null arguments give
        // false.
        return getArguments() != null && getArguments().getBoolean("is_morning", false);
    }

    @Override
    protected void onChannel(BroadcastingChannelBean data) {
        BroadcastingStationActivity station = station();
        if (station != null) {
            station.wakeUpGifUrl = data.gifurl;
            station.wakeUpBgColor = data.bgcolor;
            station.noWakeUpGifUrl = data.nogifurl;
            station.noWakeUpBgColor = data.nobgcolor;
        }
        // inregion picks the pair. When it is true the header uses gifurl and bgcolor; when it is
        // false it uses nogifurl and nobgcolor. The header is set here, not through
        // super.onChannel.
        if (data.inregion) {
            showHeader(data.gifurl, data.bgcolor);
        } else {
            showHeader(data.nogifurl, data.nobgcolor);
        }
    }
}
