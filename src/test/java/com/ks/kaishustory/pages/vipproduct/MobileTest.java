/*
 * Robolectric test of Mobile.onGetWebContentHeight: it attaches a WebView to a page and checks
 * that a layout before the main looper runs posted work reports nothing. After the looper idles,
 * two further layouts report exactly once, with the view's content height.
 */
package com.ks.kaishustory.pages.vipproduct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ks.kaishustory.pages.PurchaseScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileTest {

    @Test
    public void theHeightIsToldOnceTheFirstLayoutHasRun() {
        Activity page = PurchaseScreens.host();
        WebView web = new WebView(page);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(web);
        List<Integer> heights = new ArrayList<>();
        new Mobile().onGetWebContentHeight(web, heights::add);
        // posted to the view's thread: nothing before it runs
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, heights.size());
        // Idling the main looper runs what was posted; only layouts after that report a height.
        shadowOf(Looper.getMainLooper()).idle();
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, heights.size());
        assertEquals(web.getContentHeight(), (int) heights.get(0));
    }
}
