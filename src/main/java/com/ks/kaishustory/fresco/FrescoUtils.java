package com.ks.kaishustory.fresco;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 用 Fresco 给图片控件放图：本应用的图片资源、assets 里的 gif、以及会动的 gif 地址。
 */
public class FrescoUtils {

    /**
     * The drawable id is appended in decimal after this host, forming a Fresco resource URI.
     */
    private static final String RES_PREFIX = "res://com.ks.kaishustory/";

    /** 本应用的图片资源 */
    public static void bindFrescoFromResource(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageURI(Uri.parse(RES_PREFIX + resId));
    }

    /** assets 里的 gif (name 不带 .gif)，自动播放 */
    public static void bindGifFromAsset(SimpleDraweeView view, String name) {
        // The name gets the .gif suffix here, so callers pass it bare.
        bindGif(view, "asset:///" + name + ".gif", false);
    }

    /** 会动的图 (gif 的网址或 res:// 地址)，自动播放 */
    public static void bindgifFromResource(SimpleDraweeView view, String url) {
        bindGif(view, url, false);
    }

    /** 同上，但沿用控件原来的 controller，反复切换 (如底部导航图标) 时不闪 */
    public static void bindGifFromResourceNew(SimpleDraweeView view, String url) {
        bindGif(view, url, true);
    }

    private static void bindGif(SimpleDraweeView view, String url, boolean reuse) {
        if (view == null || url == null) {
            return;
        }
        // Passing the view's current controller lets Fresco reuse it instead of replacing it,
        // which keeps repeated switches on the same view from flashing.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setOldController(reuse ? view.getController() : null)
                .build();
        view.setController(controller);
    }
}
