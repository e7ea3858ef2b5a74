/*
 * Shows or hides the soft keyboard through the InputMethodManager, and guesses whether it is open
 * from how much of the window it covers.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏。
 */
public class SoftInputUtil {

    public static void showSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // The input method serves the focused view, so the field takes focus before the request.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token that the hide
            // call needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 键盘是否开着：窗口可见区比根视图矮出四分之一以上就算开着。
     */
    public static boolean isSoftKeyboradOpen(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // A zero height means the window is not laid out yet, so it counts as closed. With height
        // 2000, a visible bottom of 1200 leaves 800 > 500 and counts as open, while a 100-pixel
        // bar leaves 100 < 500 and counts as closed.
        return height > 0 && height - visible.bottom > height / 4;
    }
}
