/*
 * Makes the baby-achievement share card. It encodes the story's share-page URL with QrCodeEncoder
 * on a fresh background thread, scales each module to QR_SCALE pixels and returns the bitmap on
 * the main thread. It also draws a rectangle of a view onto a white bitmap for sharing. The single
 * shared instance keeps only the latest capture, and the next capture or shareCompleted recycles
 * it, with access synchronized on the instance.
 */
package com.ks.kaishustory.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.HttpRequestHelper;

/**
 * 宝贝成就分享卡片：最喜欢的故事的二维码 (扫了打开故事的分享页)，以及把卡片截成图片去分享。
 */
public class BabyAchievementUtils {

    public interface BitmapCreateCallback {
        void onBitmapCreated(Bitmap bitmap);
    }

    public interface OnQrCodeCreateFinishCallback {
        void onQrCodeCreateFinish(Bitmap bitmap);
    }

    /** 二维码每个模块的像素 */
    private static final int QR_SCALE = 6;

    private static final BabyAchievementUtils INSTANCE = new BabyAchievementUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap shareBitmap;

    public static BabyAchievementUtils getInstance() {
        return INSTANCE;
    }

    /** 故事分享页的地址 */
    static String storyShareUrl(StoryBean story) {
        // Example: story id 42 gives "<share url>?type=story&id=42". A non-null name is appended
        // percent-encoded by Uri.encode.
        String url = HttpRequestHelper.getH5ShareRequestUrl() + "?type=story&id=" + story.getStoryid();
        if (story.getStoryname() != null) {
            url += "&storyName=" + Uri.encode(story.getStoryname());
        }
        return url;
    }

    /**
     * 在后台生成故事分享页的二维码，主线程回调 (生成不了时给 null)。
     */
    public void createQrCode(final StoryBean story, final OnQrCodeCreateFinishCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    boolean[][] modules = QrCodeEncoder.encode(storyShareUrl(story));
                    if (modules != null) {
                        // If the encoder returns null, the callback receives null.
                        bitmap = QrCodeEncoder.toBitmap(modules, QR_SCALE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onQrCodeCreateFinish(result);
                        }
                    }
                });
            }
        }, "qrcode").start();
    }

    /**
     * 把视图里 rect 那一块画成图片 (白底)；分享完由 shareCompleted 放掉。
     */
    public Bitmap shareImageCreate(View root, Rect rect) {
        // An invalid request returns null and leaves the previous capture in place.
        if (root == null || rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Shifts the drawing so the rectangle's top-left lands at the bitmap origin; for example,
        // a rect from (20,100) to (320,400) gives a 300x300 bitmap of the view drawn offset by
        // (-20,-100).
        canvas.translate(-rect.left, -rect.top);
        root.draw(canvas);
        synchronized (this) {
            // The previous capture is recycled here, so a bitmap returned by an earlier call is
            // unusable after the next call.
            releaseShareBitmap();
            shareBitmap = bitmap;
        }
        return bitmap;
    }

    /** 分享完成：放掉截的卡片图片 */
    public synchronized void shareCompleted() {
        releaseShareBitmap();
    }

    /**
     * Called only with the instance lock held.
     */
    private void releaseShareBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
    }
}
