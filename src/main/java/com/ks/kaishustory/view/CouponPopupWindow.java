/*
 * Builds a titled, scrollable, full-width list of coupon rows in code. The constructor marks each
 * coupon's checked flag against currentCouponId, writing to the caller's items, and uses rowText
 * for each label. A click dismisses the popup before the listener gets the row index and its
 * coupon.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.ks.kaishustory.bean.MyCouponItem;

import java.util.List;

/**
 * 优惠券列表: one row per coupon (the first may be the "no coupon" row, whose price text is shown
 * as it is), the coupon in use checked; picking a row tells the listener and closes the list.
 */
public class CouponPopupWindow extends PopupWindow {

    public interface ItemBackListener {
        void itemClick(View v, int pos, MyCouponItem coupon);
    }

    private ItemBackListener itemBackListener;

    public CouponPopupWindow(Activity activity, final List<MyCouponItem> coupons, int currentCouponId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText("选择优惠券");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rows.addView(title, new LinearLayout.LayoutParams(-1, (int) (48 * density)));
        for (int i = 0; i < coupons.size(); i++) {
            // pos counts coupons only; the title row is not included, so the first coupon is 0.
            final int pos = i;
            final MyCouponItem coupon = coupons.get(i);
            // Matching is by id, so every coupon sharing currentCouponId is checked; an id that
            // matches none leaves all rows unchecked.
            boolean checked = coupon.getCouponid() == currentCouponId;
            coupon.setIsChecked(checked);
            TextView row = new TextView(activity);
            row.setText(rowText(pos, coupon) + (checked ? "  ✓" : ""));
            row.setTextColor(checked ? Color.parseColor("#ff4285f4") : Color.parseColor("#333333"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the listener, so the listener sees a closed popup.
                    dismiss();
                    if (itemBackListener != null) {
                        itemBackListener.itemClick(v, pos, coupon);
                    }
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(-1, (int) (48 * density)));
        }
        // The ScrollView lets a long coupon list scroll within the screen, while a short list
        // wraps its content.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key closes the list.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** A coupon's row reads its amount in yuan; a price that is no number (the "none" row) as is. */
    static String rowText(int pos, MyCouponItem coupon) {
        String price = coupon.getCouponprice();
        try {
            // Only tests the text; the string itself goes into the label unchanged, so "5.50"
            // gives "5.50元优惠券".
            Double.parseDouble(price);
            return price + "元优惠券";
        } catch (RuntimeException e) {
            // Text that is not a number throws NumberFormatException and is shown as it is; a null
            // price throws NullPointerException, which is also caught, and gives an empty label.
            return price == null ? "" : price;
        }
    }

    public void setItemBackListener(ItemBackListener listener) {
        itemBackListener = listener;
    }
}
