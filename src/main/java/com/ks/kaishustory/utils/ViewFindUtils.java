/*
 * Looks up a child view typed by the caller.
 */
package com.ks.kaishustory.utils;

import android.view.View;

/**
 * 按 id 找子视图，省去强转。
 */
public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        // A wrong T fails with ClassCastException where the result is assigned, not here.
        return view == null ? null : (T) view.findViewById(id);
    }
}
