package com.ksjgs.app.libmedia.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * The InputMethodManager keeps the last focused views, and through them a finished activity;
 * this clears those references when they belong to the given context.
 */
public class CleanLeakUtils {

    /**
     * Call when an activity is destroyed, passing that activity.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Hidden fields of InputMethodManager; which ones exist depends on the Android version.
        String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(inputMethodManager);
                // Only views of this context are cleared, so the focus of another live window is
                // kept.
                if (value instanceof View && ((View) value).getContext() == destContext) {
                    field.set(inputMethodManager, null);
                }
            } catch (Throwable t) {
                // the field is not there on this Android version
            }
        }
    }
}
