/*
 * Stand-in for AutoLayout (com.zhy.autolayout, not served by any registry): scales the px sizes
 * written in a layout (width, height, margins, padding, text size) from the design screen, given
 * by the application meta-data "design_width" and "design_height", to the device screen: widths
 * by screen width / design width, heights (and text) by screen height / design height. Without
 * that meta-data nothing is scaled.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoLayoutHelper {

    private static final int W = 0, H = 1, ML = 2, MT = 3, MR = 4, MB = 5, PL = 6, PT = 7, PR = 8, PB = 9, TEXT = 10;
    private static final int M = 11, P = 12, SLOTS = 13;

    private static int[] sDesignSize;

    private final ViewGroup mHost;

    public AutoLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    /** Layout params that carry the px values read from the child's attributes. */
    public interface AutoLayoutParams {
        AutoLayoutInfo getAutoLayoutInfo();
    }

    /** Sizes each child of the host to the screen (call before measuring). */
    public void adjustChildren() {
        int[] design = getDesignSize(mHost.getContext());
        if (design == null) {
            return;
        }
        DisplayMetrics dm = mHost.getResources().getDisplayMetrics();
        float scaleX = dm.widthPixels / (float) design[0];
        float scaleY = dm.heightPixels / (float) design[1];
        for (int i = 0; i < mHost.getChildCount(); i++) {
            View child = mHost.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof AutoLayoutParams && ((AutoLayoutParams) lp).getAutoLayoutInfo() != null) {
                ((AutoLayoutParams) lp).getAutoLayoutInfo().apply(child, scaleX, scaleY);
            }
        }
    }

    /**
     * When the manifest lacks design_width or design_height this stub returns null, and layouts
     * keep their written sizes; AutoLayout instead throws a RuntimeException asking for both
     * values in the manifest.
     */
    private static synchronized int[] getDesignSize(Context context) {
        if (sDesignSize == null) {
            sDesignSize = new int[0];
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.getInt("design_width") > 0 && meta.getInt("design_height") > 0) {
                    sDesignSize = new int[]{meta.getInt("design_width"), meta.getInt("design_height")};
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return sDesignSize.length == 2 ? sDesignSize : null;
    }

    public static AutoLayoutInfo getAutoLayoutInfo(Context context, AttributeSet attrs) {
        return attrs == null ? null : new AutoLayoutInfo(attrs);
    }

    /** The px values of one child's attributes (-1 where not given in px). */
    public static class AutoLayoutInfo {
        private final float[] px = new float[SLOTS];

        /**
         * Only the listed Android attributes are read here; AutoLayout's own layout_auto_basewidth
         * and layout_auto_baseheight, which move a value onto the other screen axis, are ignored,
         * so each value keeps its fixed axis.
         */
        AutoLayoutInfo(AttributeSet attrs) {
            java.util.Arrays.fill(px, -1);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int slot = slotOf(attrs.getAttributeNameResource(i));
                if (slot >= 0) {
                    px[slot] = parsePx(attrs.getAttributeValue(i));
                }
            }
            for (int s = ML; s <= MB; s++) {
                if (px[s] < 0) {
                    px[s] = px[M];
                }
            }
            for (int s = PL; s <= PB; s++) {
                if (px[s] < 0) {
                    px[s] = px[P];
                }
            }
        }

        private static int slotOf(int attr) {
            if (attr == android.R.attr.layout_width) return W;
            if (attr == android.R.attr.layout_height) return H;
            if (attr == android.R.attr.layout_margin) return M;
            if (attr == android.R.attr.layout_marginLeft) return ML;
            if (attr == android.R.attr.layout_marginTop) return MT;
            if (attr == android.R.attr.layout_marginRight) return MR;
            if (attr == android.R.attr.layout_marginBottom) return MB;
            if (attr == android.R.attr.padding) return P;
            if (attr == android.R.attr.paddingLeft) return PL;
            if (attr == android.R.attr.paddingTop) return PT;
            if (attr == android.R.attr.paddingRight) return PR;
            if (attr == android.R.attr.paddingBottom) return PB;
            if (attr == android.R.attr.textSize) return TEXT;
            return -1;
        }

        /** "720px" or "720.0px" to 720; anything else (dp, sp, references) to -1. */
        private static float parsePx(String value) {
            if (value == null || !value.endsWith("px")) {
                return -1;
            }
            try {
                return Float.parseFloat(value.substring(0, value.length() - 2));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private static int scale(float value, float factor) {
            return value <= 0 ? (int) value : Math.max(1, Math.round(value * factor));
        }

        void apply(View view, float scaleX, float scaleY) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (px[W] >= 0) lp.width = scale(px[W], scaleX);
            if (px[H] >= 0) lp.height = scale(px[H], scaleY);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                if (px[ML] >= 0) mlp.leftMargin = scale(px[ML], scaleX);
                if (px[MT] >= 0) mlp.topMargin = scale(px[MT], scaleY);
                if (px[MR] >= 0) mlp.rightMargin = scale(px[MR], scaleX);
                if (px[MB] >= 0) mlp.bottomMargin = scale(px[MB], scaleY);
            }
            if (px[PL] >= 0 || px[PT] >= 0 || px[PR] >= 0 || px[PB] >= 0) {
                view.setPadding(px[PL] >= 0 ? scale(px[PL], scaleX) : view.getPaddingLeft(),
                        px[PT] >= 0 ? scale(px[PT], scaleY) : view.getPaddingTop(),
                        px[PR] >= 0 ? scale(px[PR], scaleX) : view.getPaddingRight(),
                        px[PB] >= 0 ? scale(px[PB], scaleY) : view.getPaddingBottom());
            }
            if (px[TEXT] > 0 && view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(px[TEXT], scaleY));
            }
        }
    }
}
