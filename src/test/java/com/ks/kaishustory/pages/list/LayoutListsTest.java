/*
 * Each test starts one layout "more" page from the host with a block id, a title and a type, then
 * waits for the expected number of row names. It then taps a row by its name and checks which
 * activity started next. In both lists an album row opens SystemAblumListActivity.
 */
package com.ks.kaishustory.pages.list;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.started;
import static com.ks.kaishustory.pages.BrowseScreens.tapRow;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The "more" pages of a home layout block: its albums, and its stories with albums. */
@RunWith(RobolectricTestRunner.class)
public class LayoutListsTest {

    @Test
    public void moreOfAnAlbumBlockListsItsAlbumsAndOpensOne() {
        Activity home = host();
        LayoutMoreStoryListActivity.startActivity(home, 11, "精选专辑", "album");
        LayoutMoreStoryListActivity page = follow(home, LayoutMoreStoryListActivity.class);
        List<String> names = waitNames(page.getRecyclerView(), 5);
        assertEquals(Arrays.asList("西游记", "唐诗三百首", "晚安曲", "晚安故事会员版", "科学小实验"), names);

        // Tapping an album row starts the album list page rather than playing anything.
        tapRow(page.getRecyclerView(), "晚安曲");
        assertEquals(SystemAblumListActivity.class.getName(), started(page));
    }

    @Test
    public void moreOfAStoryBlockMixesStoriesAndAlbums() {
        Activity home = host();
        LayoutStoryListActivity.startActivity(home, 12, "热门故事", "story");
        LayoutStoryListActivity page = follow(home, LayoutStoryListActivity.class);
        // Seven rows, stories and albums mixed: row 0 is a story and row 6 is the album also
        // listed in the album block.
        List<String> names = waitNames(page.getRecyclerView(), 7);
        assertEquals(7, names.size());
        assertEquals("西游记·石猴出世", names.get(0));
        assertEquals("科学小实验", names.get(6));

        // The row named 西游记 is the album, not the story 西游记·石猴出世, so it opens the album list.
        tapRow(page.getRecyclerView(), "西游记");
        assertEquals(SystemAblumListActivity.class.getName(), started(page));
    }
}
