/*
 * Maps home banner content types to the screens KaishuJumpUtils opens, and to the answers
 * isSupportedType gives. Banners built by ad share a fixed title and link; only the type and id
 * vary. opened passes a banner to homeTopJumpLoopAdBanner and returns the class name of the
 * activity Robolectric recorded as started, or null if none was started.
 */
package com.ks.kaishustory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.member.activity.MemberDetailActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaishuJumpUtilsTest {

    private static AdBanner ad(String type, String id) {
        AdBanner ad = new AdBanner();
        ad.contenttype = type;
        ad.contentid = id;
        ad.title = "t";
        // The fixed link gives the "link" type a page to open even when the id is null.
        ad.link = "http://localhost/page";
        return ad;
    }

    private static String opened(Activity from, AdBanner ad) {
        KaishuJumpUtils.homeTopJumpLoopAdBanner(from, ad, "home");
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off Robolectric's record, so calls in a row each
        // see only the jump they caused.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachTypeOpensItsScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(SystemAblumListActivity.class.getName(), opened(from, ad("ablum", "12")));
        assertEquals(VipProductDetailActivity.class.getName(), opened(from, ad("product", "5")));
        assertEquals(TrainingCampDetailActivity.class.getName(), opened(from, ad("camp", "8")));
        // Here link opens with a null id and member with an empty one. Below, ablum with "x" and
        // product with null are refused.
        assertEquals(CommonWebviewActivity.class.getName(), opened(from, ad("link", null)));
        assertEquals(MemberDetailActivity.class.getName(), opened(from, ad("member", "")));
    }

    @Test
    public void typesThatCannotOpenAreRefused() {
        // Refused: a non-numeric ablum id, a missing product id, an unknown type and no type at
        // all. A tag is accepted with a non-numeric id.
        assertFalse(KaishuJumpUtils.isSupportedType("ablum", "x"));
        assertFalse(KaishuJumpUtils.isSupportedType("product", null));
        assertFalse(KaishuJumpUtils.isSupportedType("game", "1"));
        assertFalse(KaishuJumpUtils.isSupportedType(null, "1"));
        assertTrue(KaishuJumpUtils.isSupportedType("tag", "abc"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // An unsupported type starts no activity.
        assertNull(opened(from, ad("game", "1")));
    }
}
