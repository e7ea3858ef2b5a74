/*
 * Checks, without Android, how PlayingControlHelper picks the next and previous story from its
 * static list under each play mode, and how setPlayingList handles an unset mode and an
 * out-of-range index. Each test sets playMode and the list itself first, because both are static
 * and shared with other tests.
 */
package com.ks.kaishustory.storyaudioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ks.kaishustory.bean.StoryBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Next/previous through the playing list by play mode. */
public class PlayingControlHelperTest {

    static List<StoryBean> stories(int... ids) {
        List<StoryBean> list = new ArrayList<>();
        for (int id : ids) {
            StoryBean s = new StoryBean();
            s.setStoryid(id);
            s.setVoicetype(1);
            list.add(s);
        }
        return list;
    }

    @Test
    public void sequenceMode_stopsAtBothEnds() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_LIST_ONE;
        // Starting at index 1 of two: extractNext stays on story 2 while extractNextOnCompletion
        // returns null. extractPre moves to story 1 and then stays there.
        PlayingControlHelper.setPlayingList(stories(1, 2), false, 1);
        assertEquals(2, PlayingControlHelper.extractNext().getStoryid());
        assertNull(PlayingControlHelper.extractNextOnCompletion());
        assertEquals(1, PlayingControlHelper.extractPre().getStoryid());
        assertEquals(1, PlayingControlHelper.extractPre().getStoryid());
    }

    @Test
    public void repeatList_wrapsBothWays() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_REPEAT_LIST;
        PlayingControlHelper.setPlayingList(stories(1, 2, 3), 2);
        assertEquals(1, PlayingControlHelper.extractNextOnCompletion().getStoryid());
        assertEquals(3, PlayingControlHelper.extractPre().getStoryid());
    }

    @Test
    public void repeatOne_replaysOnCompletionButButtonsMove() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_REPEAT_ONE;
        PlayingControlHelper.setPlayingList(stories(1, 2), 1);
        // In repeat-one mode at index 1, completion returns story 2 again, while extractNext wraps
        // around to story 1.
        assertEquals(2, PlayingControlHelper.extractNextOnCompletion().getStoryid());
        assertEquals(1, PlayingControlHelper.extractNext().getStoryid());
    }

    @Test
    public void unsetMode_isRepeatList_andBadIndexStartsAtFirst() {
        PlayingControlHelper.playMode = null;
        // Index 9 is past the two stories, so the list starts at story 5. With a null mode,
        // extractPre wraps to story 6, as it does in repeat-list.
        PlayingControlHelper.setPlayingList(stories(5, 6), false, 9);
        assertEquals(5, PlayingControlHelper.getPlayingStory().getStoryid());
        assertEquals(6, PlayingControlHelper.extractPre().getStoryid());
    }
}
