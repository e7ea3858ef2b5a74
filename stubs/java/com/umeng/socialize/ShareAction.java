package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's share request (com.umeng.socialize): keeps what is to be shared and where.
 * No platform client is on this device, so share() ends in the listener's onError (after
 * onStart), on the main looper; it never reports a share as done.
 */
public class ShareAction {

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private UMImage mImage;
    private UMWeb mWeb;
    private String mText;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final UMShareListener listener = mListener;
        final SHARE_MEDIA platform = mPlatform;
        if (listener == null) {
            return;
        }
        UMShareAPI.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMShareAPI.notInstalled(platform));
            }
        });
    }
}
