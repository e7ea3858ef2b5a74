package com.shuyu.gsyvideoplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Stand-in for GSYVideoPlayer's network watcher (com.shuyu.gsyvideoplayer): while resumed it
 * listens for connectivity changes and tells the listener the new connection type ("NONE",
 * "WIFI", "MOBILE", …) when it changes.
 */
public class NetInfoModule {

    public static final String CONNECTION_TYPE_NONE = "NONE";

    public interface NetChangeListener {
        void changed(String state);
    }

    private final Context mContext;
    private final NetChangeListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = getCurrentConnectionType();
            if (!type.equals(mConnectionType)) {
                mConnectionType = type;
                if (mListener != null) {
                    mListener.changed(type);
                }
            }
        }
    };
    private boolean mRegistered;
    private String mConnectionType;

    public NetInfoModule(Context context, NetChangeListener listener) {
        mContext = context;
        mListener = listener;
        mConnectionType = getCurrentConnectionType();
    }

    /** 开始监听 */
    public void onHostResume() {
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    /** 停止监听 */
    public void onHostPause() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    public String getCurrentConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName().toUpperCase(Locale.US);
        }
    }
}
