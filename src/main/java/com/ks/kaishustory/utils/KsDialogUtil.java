/*
 * Builds a gift popup: a vertical layout with a close label, a title and one square image per
 * gift. The layout sits in a centered DialogPlus dialog with a transparent background. Tapping an
 * image closes the dialog, records a click and opens the gift's content through KaishuJumpUtils;
 * tapping close records a close. The caller must show the returned dialog.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.AdBanner;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

/**
 * 首页的礼物弹窗 (见面礼等)：标题下一张张礼物图，点图跳到礼物的内容，右上角关闭。
 */
public class KsDialogUtil {

    private static final KsDialogUtil INSTANCE = new KsDialogUtil();

    public static KsDialogUtil getINSTANCE() {
        return INSTANCE;
    }

    /**
     * 建好弹窗 (由调用方 show)。
     */
    public DialogPlus showGitfDialog(List<AdBanner> gifts, final Context context, String title) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density. At density 3 the padding is 48 px, each
        // image side is 780 px and the gap above each image is 24 px.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.END);
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(titleView);
        // The dialog is created before the images are added so that their click listeners can
        // dismiss it. Views added to root afterwards still show, because the dialog holds root
        // itself.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(root))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setBackgroundColorResId(R.color.transparent)
                .create();
        int size = (int) (260 * density);
        // A null list or null entries add no images, which leaves a dialog with only the title and
        // the close label.
        if (gifts != null) {
            for (final AdBanner gift : gifts) {
                if (gift == null) {
                    continue;
                }
                SimpleDraweeView image = new SimpleDraweeView(context);
                image.setImageURI(gift.imgurl);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.topMargin = pad / 2;
                root.addView(image, lp);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AnalysisBehaviorPointRecoder.home_story_first_gift_popup("click", extra(gift));
                        // Goes through the home popup entry, so the jump's source label is
                        // "home_popup". For a gift whose type jump does not support, the tap
                        // closes the dialog and opens nothing.
                        KaishuJumpUtils.homeAdverJump(context, gift);
                    }
                });
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalysisBehaviorPointRecoder.home_story_first_gift_popup("close", null);
            }
        });
        return dialog;
    }

    /**
     * Builds the analytics payload: a JSON object with the keys title, contentId and contenttype
     * taken from the gift.
     */
    private static String extra(AdBanner gift) {
        JSONObject obj = new JSONObject();
        obj.put("title", gift.title);
        obj.put("contentId", gift.contentid);
        obj.put("contenttype", gift.contenttype);
        return obj.toString();
    }
}
