package com.ks.kaishustory.utils.vip;

import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.MemberStatusResult;
import com.ks.kaishustory.pages.MineScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MemberUtilsTest {

    private static MemberStatusResult status() {
        MemberStatusResult[] result = {null};
        boolean[] told = {false};
        MemberUtils.currentMemberStatus(new MemberUtils.IMemberInfoCallBack() {
            @Override
            public void callBack(MemberStatusResult memberStatusResult, boolean bSuccess) {
                assertTrue(bSuccess);
                result[0] = memberStatusResult;
                told[0] = true;
            }
        });
        waitFor(() -> told[0]);
        return result[0];
    }

    @Test
    public void theVipRowOpensThePurchaseUntilTheUserIsAMember() {
        MineScreens.login(MineScreens.newUser("19301", "", "新会员", "1"));
        Activity mine = host();
        MemberStatusResult notMember = status();
        assertNull(notMember.getMember());
        MemberUtils.memberSkip(mine, 0, notMember);
        assertEquals("com.ks.kaishustory.activity.MemberBuyActivity",
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // only a test may make a member (payment stays unpaid)
        TestKaishuApplication.server().grantVip("19301", 30);
        MemberStatusResult member = status();
        assertEquals("凯叔会员", member.getMember().get("member_name"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                member.getMemSpecalExpire());
        MemberUtils.memberSkip(mine, 0, member);
        assertEquals("com.ks.kaishustory.pages.member.activity.MemberDetailActivity",
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLookupTellsNoSuccess() {
        MineScreens.logout();
        boolean[] told = {false};
        MemberUtils.currentMemberStatus(new MemberUtils.IMemberInfoCallBack() {
            @Override
            public void callBack(MemberStatusResult memberStatusResult, boolean bSuccess) {
                assertNull(memberStatusResult);
                assertTrue(!bSuccess);
                told[0] = true;
            }
        });
        waitFor(() -> told[0]);
    }
}
