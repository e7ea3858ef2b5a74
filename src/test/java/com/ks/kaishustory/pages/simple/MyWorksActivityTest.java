/*
 * Tests the logged-in user's works list as the mine tab opens it, on a 400x2400dp screen, reading
 * rows through the CommentScreens helpers. The first test pages to 14 works, likes the first work
 * in its detail screen and sees the list pick up the new count, then deletes that work. The second
 * test uses a user with no works and expects the empty tip and a title with no count.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.CommentScreens.clickInRow;
import static com.ks.kaishustory.pages.CommentScreens.row;
import static com.ks.kaishustory.pages.CommentScreens.rowTexts;
import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MyWorksActivityTest {

    /** As the mine tab opens it. */
    private static MyWorksActivity open() {
        Activity mine = host();
        CommonUtils.startActivity(MyWorksActivity.class, mine);
        return follow(mine, MyWorksActivity.class);
    }

    @Test
    public void worksArePagedByTwelveLikedInTheDetailAndDeleted() {
        MineScreens.login("10001");
        MyWorksActivity works = open();
        // the first page of 12, then the next one as the list reaches its end
        waitFor(() -> rowTexts(works).size() == 14);
        // The title count follows the number of works: 14 works show as (14).
        assertEquals("我的作品(14)", text(works, R.id.ks_title_text));
        // The row text is the failure message, so a mismatch shows what the row held.
        assertTrue(rowTexts(works).get(0), rowTexts(works).get(0).startsWith("西游记·石猴出世 | 2018-06-14  1'14''  播放140 | 赞 1"));
        assertTrue(rowTexts(works).get(13).startsWith("小兔子乖乖"));

        row(works, 0).performClick();
        WorksDetailInfoActivity detail = follow(works, WorksDetailInfoActivity.class);
        // The detail screen loads its like count after opening. The wait keeps the later tap from
        // acting on a count that isn't there yet.
        waitFor(() -> "赞 1".equals(text(detail, R.id.works_detail_like)));
        assertEquals("西游记·石猴出世", text(detail, R.id.works_detail_name));
        // a voice the player refuses leaves the button on 播放
        detail.findViewById(R.id.works_detail_play).performClick();
        assertEquals("播放", text(detail, R.id.works_detail_play));
        detail.findViewById(R.id.works_detail_like).performClick();
        waitFor(() -> "已赞 2".equals(text(detail, R.id.works_detail_like)));
        // the list hears of the new count
        waitFor(() -> rowTexts(works).get(0).contains("赞 2"));

        clickInRow(works, 0, R.id.works_delete);
        // One row less, and the title count drops from 14 to 13 with it.
        waitFor(() -> rowTexts(works).size() == 13);
        assertEquals("我的作品(13)", text(works, R.id.ks_title_text));
        // With the first work gone, a different work is now at the top.
        assertTrue(rowTexts(works).get(0).startsWith("恐龙的一天"));
    }

    @Test
    public void noWorksShowsTheEmptyPage() {
        MineScreens.login("10002");
        MyWorksActivity works = open();
        // The empty tip may not exist yet when the screen opens, so the wait is for the view
        // itself before its text is read.
        waitFor(() -> works.findViewById(R.id.ks_empty_tip) != null);
        assertEquals("期待宝贝儿的杰作哦~", text(works, R.id.ks_empty_tip));
        assertEquals("我的作品", text(works, R.id.ks_title_text));
    }
}
