/*
 * Builds a drop-down of text rows in code and wraps it in a PopupWindow. show stores the two
 * listeners and opens the popup. A row click dismisses first and then reports its index, and the
 * window's own dismiss listener forwards every close to the current PopupMenuListener.
 */
package com.ks.kaishustory.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 已购页右上角的更多菜单: drops below the button it is shown at; an item tells its position and
 * closes the menu; closing it in any way tells the PopupMenuListener.
 */
public class BuyedMorePopupMenu {

    public interface OnPopupMenuClickListener {
        void onItemClicked(int position);
    }

    public interface PopupMenuListener {
        void onDismiss();
    }

    /**
     * A row's position is its index here, so the single entry reports 0.
     */
    private static final String[] ITEMS = {"我的订单"};

    private final PopupWindow popup;
    private OnPopupMenuClickListener clickListener;
    private PopupMenuListener menuListener;

    public BuyedMorePopupMenu(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < ITEMS.length; i++) {
            // Copied into a final local so each click listener keeps its own index rather than the
            // loop variable.
            final int position = i;
            TextView item = new TextView(activity);
            item.setText(ITEMS[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means onDismiss reaches the menu listener before
                    // onItemClicked runs.
                    dismiss();
                    if (clickListener != null) {
                        clickListener.onItemClicked(position);
                    }
                }
            });
            // Fixed 120 by 44 dp rows; at density 3 that is 360 by 132 pixels.
            list.addView(item, new LinearLayout.LayoutParams((int) (120 * density), (int) (44 * density)));
        }
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // A background drawable, even a transparent one, works with setOutsideTouchable so that
        // touches outside dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (menuListener != null) {
                    menuListener.onDismiss();
                }
            }
        });
    }

    public void show(View anchor, OnPopupMenuClickListener clickListener, PopupMenuListener menuListener) {
        // Each show replaces the listeners from the previous one, and the dismiss callback reads
        // this field when it fires.
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
