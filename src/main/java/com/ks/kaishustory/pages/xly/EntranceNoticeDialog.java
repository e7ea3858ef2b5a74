/*
 * Builds a dialog that shows the notice image from the card and, below it, the card's QR code
 * image when there is one. A close button dismisses it. The dialog is shown before it is returned;
 * with no context or no card, nothing is shown and null is returned.
 */
package com.ks.kaishustory.pages.xly;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.smallknowledge.XLYCard;

/**
 * 入学须知: 老师发的须知图, 有小程序码时显示在下面
 */
public class EntranceNoticeDialog {

    /**
     * @param cancelable 点外面能否关掉
     */
    public static Dialog showEntranceNoticeDialog(Context context, XLYCard card, boolean cancelable) {
        // Callers must handle the null return: no dialog is created in this case.
        if (context == null || card == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_camp_entrance_notice);
        dialog.setCancelable(cancelable);
        SimpleDraweeView notice = (SimpleDraweeView) dialog.findViewById(R.id.iv_camp_notice);
        // With an empty imgurl, the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(card.imgurl)) {
            notice.setImageURI(card.imgurl);
        }
        SimpleDraweeView qrCode = (SimpleDraweeView) dialog.findViewById(R.id.iv_camp_notice_qrcode);
        // GONE rather than INVISIBLE, so a card without a QR code leaves no blank space under the
        // notice.
        if (TextUtils.isEmpty(card.qrCodeUrl)) {
            qrCode.setVisibility(View.GONE);
        } else {
            qrCode.setImageURI(card.qrCodeUrl);
        }
        dialog.findViewById(R.id.tv_camp_notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
