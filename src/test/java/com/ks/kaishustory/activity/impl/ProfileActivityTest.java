/*
 * Drives the profile and user-info edit screens under Robolectric against the test backend. The
 * tests check that the profile shows the logged-in user and that a confirmed edit reaches both the
 * in-memory master user and the server state. They also check that the edit form refuses a blank
 * name and a malformed or future birthday with a toast, and that quitting logs out and drops the
 * saved login. Each test logs in through MineScreens, opens a screen from the host activity and
 * gets the started activity back with follow.
 */
package com.ks.kaishustory.activity.impl;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.type;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.userinfo.UserInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void profileShowsTheUserAndEditingSavesIt() {
        MineScreens.login(MineScreens.newUser("19201", "", "豆豆爸爸", "1"));
        Activity story = host();
        ProfileActivity.start(story);
        ProfileActivity profile = follow(story, ProfileActivity.class);
        // The name is polled with waitFor rather than read at once, so the check does not depend
        // on when the profile fills its fields; the later reads rely on that same wait.
        waitFor(() -> "豆豆爸爸".equals(text(profile, R.id.tv_name)));
        assertEquals("用户ID 19201", text(profile, R.id.uid_tv));
        assertEquals("男", text(profile, R.id.tv_birthday));

        profile.findViewById(R.id.view_edit).performClick();
        UserInfoEditActivity edit = follow(profile, UserInfoEditActivity.class);
        type(edit, R.id.et_nickname, "豆豆爹");
        type(edit, R.id.et_birthday, "2015-06-01");
        edit.findViewById(R.id.btn_confirm).performClick();
        // The result code and the saved values are read only after the edit screen is finishing,
        // so the save round trip has completed before the assertions.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("豆豆爹", KaishuApplication.getMasterUser().getNickname());
        // Checks the backend's stored user as well as the local master user, so a change kept only
        // in memory would fail here.
        assertEquals("2015-06-01", TestKaishuApplication.server().state.user("19201").getString("birthday"));
    }

    @Test
    public void editRefusesAnEmptyNameAndABadOrFutureBirthday() {
        MineScreens.login("10001");
        Activity mine = host();
        mine.startActivity(new android.content.Intent(mine, UserInfoEditActivity.class));
        UserInfoEditActivity edit = follow(mine, UserInfoEditActivity.class);
        // A lone space must be refused like an empty name, so the nickname check cannot be a plain
        // emptiness test on the raw text.
        type(edit, R.id.et_nickname, " ");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_nickname, "小鱼妈妈");
        // The name is now valid, so the tap reaches the birthday check; month 13 fails the format
        // rule.
        type(edit, R.id.et_birthday, "2015-13-01");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("生日格式为 年-月-日", ShadowToast.getTextOfLatestToast());
        // A well-formed date far in the future passes the format rule and must fail the
        // not-later-than-today rule instead.
        type(edit, R.id.et_birthday, "2999-01-01");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals("生日不能晚于今天", ShadowToast.getTextOfLatestToast());
        // None of the three refused taps may close the screen.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void logoutFromTheProfileClearsTheSavedLogin() {
        MineScreens.login("10001");
        // The login is saved locally first, so the null read below proves that logout removed it,
        // not that it was never written.
        KaishuApplication.syncLoginInfoToLocal();
        Activity story = host();
        ProfileActivity.start(story);
        ProfileActivity profile = follow(story, ProfileActivity.class);
        profile.findViewById(R.id.bt_quit).performClick();
        assertFalse(KaishuApplication.isLogined());
        assertTrue(profile.isFinishing());
        assertEquals(null, com.ks.kaishustory.utils.CommonUtils.readLoginObject());
        // The logout request is polled for after the local checks, since it reaches the backend on
        // its own schedule while logout state is already cleared.
        waitFor(() -> TestKaishuApplication.server().requests().contains("POST /loginservice/loginout"));
    }
}
