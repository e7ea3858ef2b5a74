package com.ks.kaishustory.utils;

import android.text.TextUtils;

import com.ks.kaishustory.KaishuApplication;
import com.mcxiaoke.packer.helper.PackerNg;

/**
 * The distribution channel written into the apk by the packer; a package without one counts as the
 * app's own channel.
 */
public class ChannelUtils {

    public static final String DEFAULT_CHANNEL = "kaishu";
    public static final String HUAWEI_CHANNEL = "huawei";

    private static String sChannel;

    public static void setChannel() {
        String channel = null;
        try {
            // Any failure reading the channel falls back to DEFAULT_CHANNEL rather than throwing.
            channel = PackerNg.getChannel(KaishuApplication.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty channel counts as missing, so sChannel is never null or empty after this.
        sChannel = TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    public static String getUmengChannel() {
        if (sChannel == null) {
            setChannel();
        }
        return sChannel;
    }

    /**
     * 华为渠道包只能用华为支付和华为帐号
     */
    public static boolean isHuweiChanel() {
        // Case-insensitive, so "HUAWEI" also matches.
        return HUAWEI_CHANNEL.equalsIgnoreCase(getUmengChannel());
    }

    /**
     * @param considerChannels 0: the app's channel decides; any other value: the channel is not
     *                         considered, so the answer is false
     */
    public static boolean isHuweiChanel(int considerChannels) {
        return considerChannels == 0 && isHuweiChanel();
    }
}
