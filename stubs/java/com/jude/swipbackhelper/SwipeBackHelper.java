/*
 * Stand-in for SwipeBackHelper (com.jude.swipbackhelper, not served by any registry): keeps one
 * SwipeBackPage per activity. onCreate/onPostCreate/onDestroy are called from the activity's own;
 * getCurrentPage makes the page on first use if onCreate was not called.
 */
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackHelper {

    private static final List<SwipeBackPage> sPages = new ArrayList<>();

    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
    }

    /** Puts the edge-swipe layout around the activity's content. */
    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).attach();
    }

    public static void onDestroy(Activity activity) {
        SwipeBackPage page = find(activity);
        if (page != null) {
            sPages.remove(page);
        }
    }

    /**
     * Where the library throws without a prior onCreate, this stub makes the page.
     */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = find(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            sPages.add(page);
        }
        return page;
    }

    private static SwipeBackPage find(Activity activity) {
        for (SwipeBackPage page : sPages) {
            if (page.mActivity == activity) {
                return page;
            }
        }
        return null;
    }
}
