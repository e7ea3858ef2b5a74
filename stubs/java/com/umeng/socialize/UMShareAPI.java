package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share and third-party sign-in SDK (com.umeng.socialize). No platform
 * client or platform SDK is on this device, so isInstall answers false and every sign-in request
 * (authorise, delete, profile) ends in the listener's onError, after onStart, on the main looper.
 * Nothing ever reports a success.
 */
public class UMShareAPI {

    private static UMShareAPI sInstance;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        failAuth(platform, UMAuthListener.ACTION_DELETE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        failAuth(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    /** 平台回调结果：没有平台页面被打开，所以没有结果要处理 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new IllegalStateException("no " + platform + " client on this device (Umeng stand-in)");
    }

    static void post(Runnable r) {
        sMainHandler.post(r);
    }

    private void failAuth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action, notInstalled(platform));
            }
        });
    }
}
