/*
 * Music channel page. FixedChannelsDetailActivity supplies the screen, and this class only names
 * itself as the launch target.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;

/**
 * 音乐频道: 频道名和它的故事, 点一个让机器人从这里播
 */
public class MusicChannelsDetailActivity extends FixedChannelsDetailActivity {

    public static void startActivity(Context context, int channelId) {
        start(context, MusicChannelsDetailActivity.class, channelId);
    }
}
