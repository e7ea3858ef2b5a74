package com.ks.kaishustory.pages.robot;

import android.content.Context;

/**
 * 小知识频道: 频道名和它的故事, 点一个让机器人从这里播
 */
public class SmallKnowageChannelsDetailActivity extends FixedChannelsDetailActivity {

    /**
     * Same page as the fixed channel, only under its own class. A channel id below 1 opens
     * nothing.
     */
    public static void startActivity(Context context, int channelId) {
        start(context, SmallKnowageChannelsDetailActivity.class, channelId);
    }
}
