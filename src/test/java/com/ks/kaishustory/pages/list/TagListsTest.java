/*
 * Robolectric tests that start the tag story and tag course list screens from a host activity with
 * a TagBean, follow the screen that was started, wait for its list to fill, and check which
 * more-list screen a header link opens. Each test builds its own host with host(). follow is
 * called after startActivity because it takes up the screen that host has just launched. The last
 * test checks that a tag with an empty id closes its screen before any list is made.
 */
package com.ks.kaishustory.pages.list;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.rows;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.simple.MoreQinziAblumListActivity;
import com.ks.kaishustory.pages.simple.MoreQinziCampListActivity;
import com.ks.kaishustory.pages.simple.MoreStoryAblumListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A tag's stories, with links to the tag's albums (story tags) or columns and camps (course tags). */
@RunWith(RobolectricTestRunner.class)
public class TagListsTest {

    @Test
    public void storyTagListsItsStoriesAndLinksToItsAlbums() {
        // A fresh host per test keeps a screen left open by another test out of this one's follow.
        Activity home = host();
        TagStoryListActivity.startActivity(home, new TagBean("t-culture", "传统文化"));
        TagStoryListActivity page = follow(home, TagStoryListActivity.class);
        // Story tag t-culture is expected to give 18 rows. The count passed to waitNames is what
        // the test waits on, and the size assertion below rejects any other count.
        List<String> names = waitNames(page.getRecyclerView(), 18);
        assertEquals(18, names.size());
        assertTrue(names.contains("唐诗·静夜思"));

        // The first row carries the browse_more_ablum link. started(page) reports the class name
        // of the activity the page launched, which is how the click is checked.
        rows(page.getRecyclerView()).get(0).findViewById(R.id.browse_more_ablum).performClick();
        assertEquals(MoreStoryAblumListActivity.class.getName(), started(page));
    }

    @Test
    public void courseTagListsItsStoriesAndLinksToItsCamps() {
        Activity home = host();
        // Course tag q-growth is expected to give two rows. Its header link under test is the camp
        // link rather than the album link.
        TagQinziListActivity.startActivity(home, new TagBean("q-growth", "成长"));
        TagQinziListActivity page = follow(home, TagQinziListActivity.class);
        List<String> names = waitNames(page.getRecyclerView(), 2);
        assertEquals(2, names.size());

        // For a course tag the camp link sits on the first row, the same place the album link has
        // for a story tag.
        rows(page.getRecyclerView()).get(0).findViewById(R.id.browse_more_camp).performClick();
        assertEquals(MoreQinziCampListActivity.class.getName(), started(page));
    }

    @Test
    public void courseTagWithoutStoriesLinksToItsColumnsAndCamps() {
        Activity home = host();
        // The tag in this test has no stories, so the only row expected is the header, and it must
        // still offer both links.
        TagQinziListActivity.startActivity(home, new TagBean("q-english", "英语启蒙"));
        TagQinziListActivity page = follow(home, TagQinziListActivity.class);
        // No name count is given here, so the wait ends as soon as any row exists. The first row
        // is then taken as the header.
        waitFor(() -> !rows(page.getRecyclerView()).isEmpty());
        View header = rows(page.getRecyclerView()).get(0);

        // The album link of a course tag opens the course album list, MoreQinziAblumListActivity,
        // not the story album list.
        header.findViewById(R.id.browse_more_ablum).performClick();
        assertEquals(MoreQinziAblumListActivity.class.getName(), started(page));
        // The same header view is tapped a second time, and started is read right after each click
        // so that each assertion belongs to its own tap.
        header.findViewById(R.id.browse_more_camp).performClick();
        assertEquals(MoreQinziCampListActivity.class.getName(), started(page));
    }

    @Test
    public void tagWithoutAnIdClosesAtOnce() {
        Activity home = host();
        // The empty id is what this test is about; the name 空 plays no part in the outcome.
        TagStoryListActivity.startActivity(home, new TagBean("", "空"));
        TagStoryListActivity page = follow(home, TagStoryListActivity.class);
        // The screen finishes during start-up, so isFinishing is already true right after follow.
        // No RecyclerView is ever created, so the getter returns null.
        assertTrue(page.isFinishing());
        assertNull(page.getRecyclerView());
    }
}
