/*
 * Robolectric test of a bought product's story list. After a paid order for product 9002 the
 * screen lists six poems, a tapped row starts playback of that story with all six queued, and a
 * later visit with no active network still shows the same six names. open builds the product and
 * album beans the bought list would pass. The network is put back in a finally block, so later
 * tests run online even if the offline check fails.
 */
package com.ks.kaishustory.pages.mybuyed;

import static com.ks.kaishustory.pages.OrderScreens.follow;
import static com.ks.kaishustory.pages.OrderScreens.host;
import static com.ks.kaishustory.pages.OrderScreens.login;
import static com.ks.kaishustory.pages.OrderScreens.newUser;
import static com.ks.kaishustory.pages.OrderScreens.productOrder;
import static com.ks.kaishustory.pages.OrderScreens.tapRow;
import static com.ks.kaishustory.pages.OrderScreens.texts;
import static com.ks.kaishustory.pages.OrderScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The stories of a bought product, and the copy of them kept for when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class MyBuyDetailTest {

    /**
     * The six story names of album 1202, in the order the list shows them.
     */
    private static final List<String> POEMS = Arrays.asList("唐诗·静夜思", "唐诗·春晓", "唐诗·登鹳雀楼", "唐诗·咏鹅", "唐诗·悯农", "唐诗·江雪");

    /** As a row of the bought stories opens it. */
    private static MyBuyDetail open() {
        // Product 9002 has content 1202, the same id as the album, and is marked as already
        // bought.
        CommonProductsBean product = new CommonProductsBean(9002);
        product.setProductname("唐诗三百首");
        product.setContentid(1202);
        product.setAlreadybuy(1);
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(1202);
        ablum.setAblumname("唐诗三百首");
        Activity bought = host();
        MyBuyDetail.startActivity(bought, product, ablum);
        return follow(bought, MyBuyDetail.class);
    }

    @Test
    public void theStoriesPlayFromTheOneTappedAndStayForTheNextOfflineVisit() {
        String user = newUser("豆豆妈妈");
        // A paid order for 9002 at 19.9 gives the user the product before login.
        productOrder(user, 9002, "19.9", true, 0);
        login(user);

        MyBuyDetail page = open();
        assertEquals(POEMS, waitNames(page.getRecyclerView(), 6));
        // Besides the story rows, the list carries a text row with the total count.
        assertTrue(texts(page.getRecyclerView()).contains("共6个故事"));
        // Tapping the second poem plays it, and the playing list holds all six stories, not only
        // those from the tapped one on.
        tapRow(page.getRecyclerView(), "唐诗·春晓");
        assertEquals("唐诗·春晓", PlayingControlHelper.getPlayingStory().getStoryname());
        assertEquals(6, PlayingControlHelper.getPlayingList().size());

        // The current network info is saved, then cleared so the app sees no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // With no network answer possible, this second open has to show the copy kept from the
            // first visit.
            MyBuyDetail offline = open();
            assertEquals(POEMS, waitNames(offline.getRecyclerView(), 6));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
