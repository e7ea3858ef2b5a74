/*
 * Sets up the SLEEP channel of the station page. When a channel loads, it copies the channel's gif
 * and background colour onto the hosting station activity and then hands the data to the base
 * class. After a payment, it marks the paid items in the list as bought.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import com.ks.kaishustory.bean.BroadcastingChannelBean;
import com.ks.kaishustory.event.PayOkEvent;

/**
 * 电台·哄睡：有收费故事，购买成功后刷新
 */
public class CoaxSleepFragment extends BroadcastingChannelFragment {

    @Override
    protected String getChannel() {
        return "SLEEP";
    }

    @Override
    protected String getChannelTitle() {
        return "哄睡";
    }

    @Override
    protected boolean isOpenedDirectly() {
        // This is true only when the fragment's arguments carry is_coax set to true. Missing
        // arguments, or a missing key, give false.
        return getArguments() != null && getArguments().getBoolean("is_coax", false);
    }

    @Override
    protected void onChannel(BroadcastingChannelBean data) {
        BroadcastingStationActivity station = station();
        if (station != null) {
            station.sleepGifUrl = data.gifurl;
            station.sleepBgColor = data.bgcolor;
        }
        super.onChannel(data);
    }

    public void onEventpayOk(PayOkEvent event) {
        // A null or empty product list is ignored, and so is a payment that arrives before the
        // base class has built its adapter.
        if (event.productids != null && !event.productids.isEmpty() && adapter != null) {
            adapter.notifyItemChangeBuyed(event.productids);
        }
    }
}
