/*
 * Tests KSStoryDatabaseHelper's listening and search history on a helper created for each test.
 * The listening tests check newest-first order, that re-saving a story moves it to the top without
 * a duplicate, and that story, course and video kinds stay apart in counts. They also check
 * trimming to MAX_LISTENED, that buying a product marks its stories, and finding a product's last
 * listened story. The search tests check trimmed, de-duplicated keywords capped at MAX_SEARCH.
 * Two-millisecond sleeps between saves keep consecutive rows from sharing a time, which the order
 * assertions need.
 */
package com.ks.kaishustory.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KSStoryDatabaseHelperTest {

    private KSStoryDatabaseHelper db;

    @Before
    public void setUp() {
        db = new KSStoryDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * A productId of zero or less leaves the story without a product.
     */
    private static StoryBean story(int id, int voicetype, int productId) {
        StoryBean story = new StoryBean();
        story.setStoryid(id);
        story.setStoryname("story " + id);
        story.setVoicetype(voicetype);
        if (productId > 0) {
            story.setProduct(new CommonProductsBean(productId));
        }
        return story;
    }

    /**
     * Returns the story ids in the order the query gave them, so order assertions can compare
     * arrays.
     */
    private static int[] ids(List<LatestPlayItem> items) {
        int[] ids = new int[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).storyid;
        }
        return ids;
    }

    @Test
    public void listenedAgainMovesToTopOnceAndKindsStayApart() throws Exception {
        db.saveListnedStory(story(1, StoryBean.VOICETYPE_STORY, 0));
        Thread.sleep(2);
        db.saveListnedStory(story(2, StoryBean.VOICETYPE_STORY, 0));
        Thread.sleep(2);
        // Stories 3 and 4 share a millisecond, but they are of other kinds and never appear in the
        // same ordered list here.
        db.saveListnedStory(story(3, StoryBean.VOICETYPE_MMWEIKE, 0));
        db.saveListnedStory(story(4, StoryBean.VOICETYPE_VIDEO_COURSE, 0));
        Thread.sleep(2);
        // Re-saving story 1 after the sleep must move it above story 2 rather than add a second
        // row.
        db.saveListnedStory(story(1, StoryBean.VOICETYPE_STORY, 0));

        // Only kind-story rows are listed, newest first; page 1 with size 1 is the second row, so
        // paging is zero-based with the size as stride.
        assertEquals("[1, 2]", Arrays.toString(ids(db.getPageListnedStorys(0, 10, false))));
        assertEquals("[2]", Arrays.toString(ids(db.getPageListnedStorys(1, 1, false))));
        assertEquals(2, db.getListnedStorysCount(false));
        assertEquals(1, db.getListnedStorysCount(true));
        // 3 counts ids 1, 2 and 3 once each, with story 1 not doubled; story 4 is the single
        // course, as the next two checks show.
        assertEquals(3, db.getAllListnedStorysCount());
        assertEquals(1, db.getAllListnedCoursesCount());
        assertEquals(4, db.getAllCourseDetailBeans().get(0).storyid);
        // the row keeps the story itself
        assertEquals("story 1", StoryBean.parse(db.getPageListnedStorys(0, 1, false).get(0).storyJson).getStoryname());

        // Deletion needs both id and kind.
        db.deleteListnedStory(1, StoryBean.VOICETYPE_STORY);
        assertEquals("[2]", Arrays.toString(ids(db.getPageListnedStorys(0, 10, false))));
    }

    @Test
    public void onlyTheNewestHistoryIsKept() {
        // MAX_LISTENED + 5 saves: the newest kept is the last id, and the oldest kept is 6, so ids
        // 1 to 5 are dropped.
        for (int id = 1; id <= KSStoryDatabaseHelper.MAX_LISTENED + 5; id++) {
            db.saveListnedStory(story(id, StoryBean.VOICETYPE_STORY, 0));
        }
        assertEquals(KSStoryDatabaseHelper.MAX_LISTENED, db.getListnedStorysCount(false));
        List<LatestPlayItem> all = db.getPageListnedStorys(0, 1000, false);
        assertEquals(KSStoryDatabaseHelper.MAX_LISTENED + 5, all.get(0).storyid);
        assertEquals(6, all.get(all.size() - 1).storyid);
    }

    @Test
    public void buyingAProductMarksItsStoriesAndTheLastOneIsFound() throws Exception {
        db.saveListnedStory(story(7, StoryBean.VOICETYPE_STORY, 30));
        Thread.sleep(2);
        db.saveListnedStory(story(8, StoryBean.VOICETYPE_STORY, 30));
        db.saveListnedStory(story(9, StoryBean.VOICETYPE_STORY, 31));

        // Only stories 7 and 8 belong to product 30; story 9, in product 31, must keep alreadybuy
        // 0.
        db.setStoryAlreadBuyedInProduct(30);

        for (LatestPlayItem item : db.getPageListnedStorys(0, 10, false)) {
            assertEquals(item.storyid == 9 ? 0 : 1, StoryBean.parse(item.storyJson).getAlreadybuy());
        }
        // Story 8 was saved after the sleep, so it is the later of the two in product 30; a
        // product with no listened story gives -1.
        assertEquals(8, db.getLastListenedStoryInProduct(30));
        assertEquals(-1, db.getLastListenedStoryInProduct(32));
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeatsAndClears() throws Exception {
        db.insertSearchData("a");
        Thread.sleep(2);
        db.insertSearchData("b");
        Thread.sleep(2);
        // " a " is trimmed to "a" and moves that entry to the top instead of adding one; the
        // all-space keyword is dropped, leaving [a, b].
        db.insertSearchData(" a ");
        db.insertSearchData("   ");
        assertEquals(Arrays.asList("a", "b"), db.getSearchData());

        // MAX_SEARCH + 3 new keywords push out "a", "b" and the oldest new ones; the newest,
        // k(MAX_SEARCH + 2), comes first.
        for (int i = 0; i < KSStoryDatabaseHelper.MAX_SEARCH + 3; i++) {
            db.insertSearchData("k" + i);
        }
        List<String> keys = db.getSearchData();
        assertEquals(KSStoryDatabaseHelper.MAX_SEARCH, keys.size());
        assertEquals("k" + (KSStoryDatabaseHelper.MAX_SEARCH + 2), keys.get(0));

        db.clearSearchData();
        assertTrue(db.getSearchData().isEmpty());
    }
}
