/*
 * Each test starts its list from the browse host with that list's own startActivity arguments and
 * follows the started screen. It waits for the names the backend returns, then taps one row and
 * checks which detail screen that tap started.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.tapRow;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The "more" lists: albums of a tag or of a search word, course columns and camps of a tag. */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest {

    @Test
    public void moreAlbumsOfATagAndOfASearchWord() {
        Activity home = host();
        // A tag with the flag false and no word lists that tag's albums.
        MoreStoryAblumListActivity.startActivity(home, new TagBean("t-culture", "传统文化"), false, null);
        MoreStoryAblumListActivity byTag = follow(home, MoreStoryAblumListActivity.class);
        assertEquals(Arrays.asList("西游记", "唐诗三百首"), waitNames(byTag.getRecyclerView(), 2));
        tapRow(byTag.getRecyclerView(), "西游记");
        assertEquals(SystemAblumListActivity.class.getName(), started(byTag));

        // No tag, the flag true and a word list the albums matching that word instead.
        MoreStoryAblumListActivity.startActivity(home, null, true, "晚安");
        MoreStoryAblumListActivity bySearch = follow(home, MoreStoryAblumListActivity.class);
        assertEquals(Arrays.asList("晚安曲", "晚安故事会员版"), waitNames(bySearch.getRecyclerView(), 2));
    }

    @Test
    public void columnsOfACourseTagOpenTheirProducts() {
        Activity home = host();
        MoreQinziAblumListActivity.startActivity(home, new TagBean("q-english", "英语启蒙"));
        MoreQinziAblumListActivity page = follow(home, MoreQinziAblumListActivity.class);
        assertEquals(Arrays.asList("亲子英语启蒙", "自然拼读"), waitNames(page.getRecyclerView(), 2));
        tapRow(page.getRecyclerView(), "自然拼读");
        assertEquals(VipProductDetailActivity.class.getName(), started(page));
    }

    @Test
    public void campsOfACourseTagOpenTheCampPage() {
        Activity home = host();
        MoreQinziCampListActivity.startActivity(home, new TagBean("q-english", "英语启蒙"));
        MoreQinziCampListActivity page = follow(home, MoreQinziCampListActivity.class);
        assertEquals(Arrays.asList("21天英语绘本训练营", "自然拼读训练营"), waitNames(page.getRecyclerView(), 2));
        // Besides the names, some row shows the camp price text.
        assertTrue(texts(page.getRecyclerView()).contains("¥199"));
        tapRow(page.getRecyclerView(), "自然拼读训练营");
        assertEquals(TrainingCampDetailActivity.class.getName(), started(page));
    }
}
