/*
 * Builds one detached empty-state view from a shared layout. It hides the icon when no resource is
 * given, shows the sub-tip and the button only when their text is non-empty, and decides where the
 * click listener goes.
 */
package com.ks.kaishustory.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.kaishustory.R;

/**
 * 列表基类共用的空页面(R.layout.ks_list_empty_view): 图标、提示、副提示、按钮,
 * 没给的部分不显示。
 */
public final class ListEmptyViews {

    private ListEmptyViews() {
    }

    /**
     * @param iconRes 0 时不显示图标
     * @param onClick 有按钮文字时点按钮回调, 否则点整个空页面回调; null 时不可点
     */
    public static View create(Context context, ViewGroup parent, int iconRes, String tip, String subTip,
                              String buttonText, View.OnClickListener onClick) {
        // attachToRoot is false, so parent only supplies layout params, and the caller decides
        // where the returned view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.ks_list_empty_view, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.ks_empty_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.ks_empty_tip)).setText(tip);
        TextView sub = (TextView) view.findViewById(R.id.ks_empty_sub_tip);
        if (!TextUtils.isEmpty(subTip)) {
            sub.setText(subTip);
            sub.setVisibility(View.VISIBLE);
        }
        TextView button = (TextView) view.findViewById(R.id.ks_empty_button);
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(onClick);
        } else if (onClick != null) {
            view.setOnClickListener(onClick);
        }
        return view;
    }
}
