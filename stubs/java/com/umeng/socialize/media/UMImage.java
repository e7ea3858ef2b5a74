package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng's share image (com.umeng.socialize.media): an image given as a bitmap, a
 * URL or a drawable resource.
 */
public class UMImage {

    private Bitmap mBitmap;
    private String mUrl;
    private int mResId;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
