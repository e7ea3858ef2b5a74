package com.ks.kaishustory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ks.kaishustory.utils.IconFontUtil;

/**
 * A TextView drawing its text with the app's icon font, so icon codes show as icons.
 */
public class IconFontTextview extends TextView {

    public IconFontTextview(Context context) {
        super(context);
        init();
    }

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFontTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped in the layout editor preview, so the preview never calls IconFontUtil.
        if (!isInEditMode()) {
            setTypeface(IconFontUtil.getIconTypeface());
        }
    }
}
