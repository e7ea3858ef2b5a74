/*
 * Drives the search screen against the test backend. Setup clears the stored search history, opens
 * search from the story tab and waits for the hint to show the server's search word before any
 * typing. Each test then searches through the keyboard's search action and reads the result list
 * inside the search container, or the history shown after cancel, waiting for answers that arrive
 * after the looper has idled. searches() counts the backend's story-search requests, so a test can
 * take a before and after difference and check how many result pages were fetched.
 */
package com.ks.kaishustory.pages.search;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.names;
import static com.ks.kaishustory.pages.BrowseScreens.texts;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.BrowseScreens.waitNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.pages.simple.MoreStoryAblumListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity page;
    private EditText edit;

    @Before
    public void openFromTheStoryTab() {
        // History is cleared before the page opens, so words searched by an earlier test can't
        // show up in this test's history.
        KSStoryDatabaseHelper.getInstance().clearSearchData();
        Activity home = host();
        // This SearchActivity is the one in activity.impl. It is a different class from this
        // package's SearchActivity, which is the class follow is asked to build from the started
        // intent.
        com.ks.kaishustory.activity.impl.SearchActivity.start(home, "story");
        page = follow(home, SearchActivity.class);
        edit = page.findViewById(R.id.search_edit);
        // the hint is the server's search word
        waitFor(() -> "西游记".equals(String.valueOf(edit.getHint())));
    }

    /**
     * Setting the text alone does not search. The editor action with IME_ACTION_SEARCH stands in
     * for the keyboard's search key, and idling the main looper runs the work it posts. Results
     * still arrive later, so callers follow this with waitNames or waitFor.
     */
    private void search(String key) {
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Cancel leaves the results and brings back the history view, which is what the history
     * assertions read.
     */
    private void cancel() {
        page.findViewById(R.id.cancel_search).performClick();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView results() {
        return page.findViewById(R.id.search_container).findViewById(R.id.recyclerView);
    }

    @Test
    public void keywordShowsTheMatchingStoriesAndGoesIntoTheHistory() {
        search("晚安");
        List<String> names = waitNames(results(), 5);
        assertEquals(Arrays.asList("晚安·月亮船", "晚安·小星星", "晚安·摇篮曲", "晚安·数羊羊", "晚安·森林音乐会"), names);

        // The word typed above must appear among the history texts once the results are cancelled.
        cancel();
        View history = page.findViewById(R.id.search_history);
        assertTrue(texts(history).contains("晚安"));
    }

    @Test
    public void noMatchShowsTheRecommendTipAndTheWayToTheRecommendedAlbums() {
        search("火星人");
        waitFor(() -> texts(results()).contains("看看推荐的专辑"));
        // The tip row is present, but no row carries a story name.
        assertTrue(names(results()).isEmpty());
        page.findViewById(R.id.browse_more_ablum).performClick();
        MoreStoryAblumListActivity albums = follow(page, MoreStoryAblumListActivity.class);
        assertEquals(Arrays.asList("西游记", "唐诗三百首", "晚安曲", "晚安故事会员版", "科学小实验"), waitNames(albums.getRecyclerView(), 5));
    }

    @Test
    public void blankInputSearchesTheHintWordAndPagesUntilTheTotal() {
        // The request count is taken before searching, so only the requests this search causes are
        // counted.
        long before = searches();
        search("  ");
        // Two spaces count as blank input, and the field is replaced by the hint word before
        // searching.
        assertEquals("西游记", edit.getText().toString());
        // 12 stories have the word: a page of 10, then the last 2; the total ends paging
        waitFor(() -> names(results()).size() == 12);
        names(results());
        // Exactly two requests were made, one per page: 10 results plus 2 results reaches the 12
        // stories, and no third page is asked for.
        assertEquals(2, searches() - before);
    }

    @Test
    public void historyKeepsEachWordOnceWithTheLatestFirstAndClears() {
        search("西游记");
        waitNames(results(), 10);
        search("晚安");
        waitNames(results(), 5);
        // No wait follows this search because only the stored history is checked. Repeating the
        // word moves it to the front rather than adding a second entry, so the list holds two
        // words, not three.
        search("西游记");
        assertEquals(Arrays.asList("西游记", "晚安"), KSStoryDatabaseHelper.getInstance().getSearchData());

        cancel();
        assertEquals(Arrays.asList("西游记", "晚安"), texts(page.findViewById(R.id.search_history)));
        page.findViewById(R.id.search_history_clear).performClick();
        // Clearing hides the history title and empties the stored words.
        assertFalse(page.findViewById(R.id.search_history_title).isShown());
        assertTrue(KSStoryDatabaseHelper.getInstance().getSearchData().isEmpty());
    }

    @Test
    public void spokenWordComesBackFromVoiceSearchAndIsSearched() {
        page.findViewById(R.id.tv_voice_search).performClick();
        VoiceSearchActivity voice = follow(page, VoiceSearchActivity.class);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("科学")));
        // The recognizer's callback is called directly with the result list under
        // RESULTS_RECOGNITION. The voice screen finishes, and idling the looper lets the word
        // reach the search page, which fills the field and searches it.
        voice.onResults(heard);
        assertTrue(voice.isFinishing());
        ShadowLooper.idleMainLooper();

        assertEquals("科学", edit.getText().toString());
        assertEquals(Arrays.asList("科学·会跳舞的盐", "科学·彩虹在杯子里", "科学·不会湿的纸"), waitNames(results(), 3));
    }

    /**
     * The server's request log keeps growing across the test, so this total only means something
     * as a difference between two calls.
     */
    private static long searches() {
        return TestKaishuApplication.server().requests().stream().filter(r -> r.equals("GET /searchservice/storys")).count();
    }
}
