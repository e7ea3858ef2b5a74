/*
 * Logs user 10001 in with a token issued by the test backend and opens BabyAchievementActivity.
 * The test checks the three period tabs and the figures each period fragment shows from that
 * user's listening records. It then checks that the week view's share card gets a QR code image
 * and a tip naming the favourite story. The texts helper walks a view tree depth-first and
 * collects each TextView's text in layout order, which yields the tab titles.
 */
package com.ks.kaishustory.homepage.activity;

import static com.ks.kaishustory.KaishuApplicationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MasterUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BabyAchievementActivityTest {

    /**
     * Pre-order recursion: a TextView is recorded and not descended into, a ViewGroup is walked
     * child by child, and any other view is ignored; the same list is filled and returned.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Fails with a cast or null error if the id is missing or is not a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThreePeriodsAndSharesAPageWithItsQrCode() throws Exception {
        MasterUser user = new MasterUser();
        user.setUserid("10001");
        user.setNickname("小鱼妈妈");
        // The token comes from the backend's own state, so the page's requests carry one it
        // issued.
        user.setToken(TestKaishuApplication.server().state.issueToken("10001"));
        KaishuApplication.setLogined(user, false);

        BabyAchievementActivity activity = Robolectric.buildActivity(BabyAchievementActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_baby_achievement);
        // Waits until three fragments exist and the last one has a view, before any of the three
        // views is read.
        waitFor(() -> activity.mFragments.size() == 3 && activity.mFragments.get(2).getView() != null);
        XTabLayout tabs = (XTabLayout) activity.findViewById(R.id.xtl_baby_achievement);
        assertEquals("[昨天, 最近7天, 最近30天]", texts(tabs, new ArrayList<>()).toString());

        // from the listening records: yesterday two stories in 40 minutes
        View yesterday = activity.mFragments.get(0).getView();
        assertEquals("1", text(yesterday, R.id.baby_achi_data_accumulate));
        assertEquals("40", text(yesterday, R.id.baby_achi_data_hours));
        assertEquals("2", text(yesterday, R.id.baby_achi_data_oftens));
        // the week: six days, four stories, listened today (the check-in badge)
        View week = activity.mFragments.get(1).getView();
        assertEquals("6", text(week, R.id.baby_achi_data_accumulate));
        assertEquals("4", text(week, R.id.baby_achi_data_oftens));
        assertEquals("小兔子乖乖", text(week, R.id.baby_achi_data_most));
        assertEquals(View.VISIBLE, week.findViewById(R.id.baby_achi_record).getVisibility());
        // the month in hours
        View month = activity.mFragments.get(2).getView();
        // The month figure is shown with one decimal and an hour unit label, unlike yesterday's
        // whole-number 40.
        assertEquals("4.0", text(month, R.id.baby_achi_data_hours));
        assertEquals("小时", text(month, R.id.baby_achi_hours_unit));

        // The week page is selected before its share card is tapped.
        pager.setCurrentItem(1);
        week.findViewById(R.id.card_baby_achi_wechat).performClick();
        // share_qrcode is null-checked first because the share view may not exist until the tap
        // builds it; the wait then holds until the QR image is set.
        waitFor(() -> week.findViewById(R.id.share_qrcode) != null
                && ((ImageView) week.findViewById(R.id.share_qrcode)).getDrawable() != null);
        assertEquals("本周最爱听《小兔子乖乖》，扫码一起听", text(week, R.id.scan_tip));
        assertNotNull(week.findViewById(R.id.ll_share_icon_group));
    }
}
