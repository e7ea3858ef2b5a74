/*
 * Robolectric tests of the user's own album list. For user 10001 it shows two albums, and a tap
 * opens PrivateAblumListActivity with the album under the extra "Bean"; a new user with no albums
 * sees the empty text instead. The list helper lays out the RecyclerView before each read, because
 * the tests count and read its child views.
 */
package com.ks.kaishustory.pages.myablum;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.pages.MineScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAblumListActivityTest {

    /**
     * Measures the list at exactly 1080 by 4000 pixels and lays it out at that size, so the
     * adapter's rows are bound as child views. It is called again in each poll, so rows that
     * arrive later are laid out too.
     */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void listsTheUsersAlbumsAndOpensOne() {
        MineScreens.login("10001");
        Activity mine = host();
        MyAblumListActivity.startActivity(mine);
        MyAblumListActivity albums = follow(mine, MyAblumListActivity.class);
        // User 10001 is expected to have exactly two albums.
        waitFor(() -> list(albums).getChildCount() == 2);
        View first = list(albums).getChildAt(0);
        assertEquals("宝宝最爱", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.performClick();
        Intent opened = shadowOf(albums).getNextStartedActivity();
        assertEquals(PrivateAblumListActivity.class.getName(), opened.getComponent().getClassName());
        // 7001 is the id of the first album, 宝宝最爱, and it travels to the private list inside the
        // Parcelable extra "Bean".
        assertEquals(7001, ((AblumBean) opened.getParcelableExtra("Bean")).getAblumid());
    }

    @Test
    public void aUserWithoutAlbumsSeesTheEmptyText() {
        // newUser returns the id it made, which login takes. The new user has no albums, so the
        // empty text becomes visible instead of rows.
        MineScreens.login(MineScreens.newUser("19701", "", "没有专辑的用户", "0"));
        Activity mine = host();
        MyAblumListActivity.startActivity(mine);
        MyAblumListActivity albums = follow(mine, MyAblumListActivity.class);
        waitFor(() -> albums.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("还没有专辑", text(albums, R.id.tv_empty));
    }
}
