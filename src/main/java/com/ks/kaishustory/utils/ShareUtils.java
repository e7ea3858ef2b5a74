/*
 * Lets a page share a web link. Each public entry point maps its arguments to a chat link, a feed
 * link, a title, a description and an image, and passes them to show, which lists the platforms in
 * a dialog. The row index picks the platform, isChat picks which link it gets, and share builds
 * the Umeng web media and reports the result as a toast.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享面板：选平台 (微信好友、朋友圈、QQ、QQ 空间、微博) 后把网页链接分享出去。
 */
public class ShareUtils {

    /**
     * Kept in the same order and length as NAMES, because the dialog hands back a row index that
     * is looked up here; a new platform needs its name at the same index.
     */
    static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ", "QQ空间", "微博"};

    /**
     * 分享专辑、标签等：朋友圈只显示标题，所以用 momentsText (为空时用 title)。
     */
    public static void popShareSheetAblum(Activity activity, String umPageName, String shareType, boolean isWeike,
                                          String url, String title, String momentsText, UMImage image) {
        // Both links are the same here, so every platform gets url, while momentsText travels as
        // the description that share turns into the moments title.
        show(activity, url, url, title, momentsText, image);
    }

    /** 分享榜单等站外页面 */
    public static void popShareUseOut(Activity activity, String umPageName, String shareType, String url,
                                      String title, String desc, UMImage image) {
        show(activity, url, url, title, desc, image);
    }

    /**
     * 分享商品：发给好友的是分享页 url，发到朋友圈、QQ 空间、微博的是商品详情页 detailUrl。
     */
    public static void vipDeatailPopShareSheetAblum(Activity activity, String umPageName, String sourceCode, boolean isWeike,
                                                    boolean isAlbum, String url, String title, String desc,
                                                    String detailUrl, UMImage image) {
        // An empty detailUrl falls back to url. With url "a" and detailUrl "", every platform gets
        // "a"; with detailUrl "b", WeChat and QQ friends get "a" while moments, QQ zone and Weibo
        // get "b".
        show(activity, url, TextUtils.isEmpty(detailUrl) ? url : detailUrl, title, desc, image);
    }

    private static void show(final Activity activity, final String chatUrl, final String feedUrl, final String title,
                             final String desc, final UMImage image) {
        // Without a live activity the dialog cannot be shown, and without a chat link there is
        // nothing to share, so the call does nothing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(chatUrl)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = PLATFORMS[which];
                        share(activity, platform, isChat(platform) ? chatUrl : feedUrl, title, desc, image);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    static boolean isChat(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.QQ;
    }

    static void share(Activity activity, SHARE_MEDIA platform, String url, String title, String desc, UMImage image) {
        UMWeb web = new UMWeb(url);
        // 朋友圈只显示标题
        web.setTitle(platform == SHARE_MEDIA.WEIXIN_CIRCLE && !TextUtils.isEmpty(desc) ? desc : title);
        web.setDescription(desc);
        if (image != null) {
            web.setThumb(image);
        }
        new ShareAction(activity).withMedia(web).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                ToastUtil.showMessage("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                ToastUtil.showMessage("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                ToastUtil.showMessage("分享取消");
            }
        }).share();
    }
}
