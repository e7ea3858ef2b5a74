/*
 * Builds its layout in code: a message above two equal buttons, inside a dialog whose window
 * background is made transparent. Callers chain setMessage, setConfirmText and
 * setOnConfirmClickListener and then show it. Cancel only closes; confirm closes and then calls
 * the listener with the dialog itself.
 */
package com.ks.kaishustory.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认框: a message with a cancel and a confirm button; confirm tells the listener, either button
 * closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmClickListener {
        void onConfirmClick(ConfirmDialog dialog);
    }

    private final TextView message;
    private final TextView cancel;
    private final TextView confirm;
    private OnConfirmClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 20 dp in pixels; at density 2 that is 40 pixels on every side.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        message = new TextView(context);
        message.setPadding(pad, pad, pad, pad);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setTextColor(Color.parseColor("#333333"));
        message.setGravity(Gravity.CENTER);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(message, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout buttons = new LinearLayout(context);
        cancel = button(context, "取消", "#999999");
        confirm = button(context, "确定", "#ff4285f4");
        // Zero width with weight 1 on both buttons splits the row in half, whatever their texts.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        if (getWindow() != null) {
            // Clears the default dialog frame so only the white layout shows; the guard skips this
            // when there is no window.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the listener runs; the listener receives
                // the dialog so it can reuse it.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick(ConfirmDialog.this);
                }
            }
        });
    }

    /**
     * Shared style for both buttons: centred 16 sp text in the given colour string, which
     * Color.parseColor must accept, as #RRGGBB or #AARRGGBB.
     */
    private static TextView button(Context context, String text, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    /**
     * Each setter returns this for chaining; the cancel text has no setter and stays fixed.
     */
    public ConfirmDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public ConfirmDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public ConfirmDialog setOnConfirmClickListener(OnConfirmClickListener l) {
        listener = l;
        return this;
    }
}
