/*
 * Checks MemberUtils against the test server: the member status lookup before and after a
 * membership grant, which screen memberSkip opens for a member and a non-member, and when the
 * member price applies. status waits for the async callback and returns its result. The last test
 * goes through KaishuApplication: a stored vip_history_time later than the device clock raises the
 * time-exception flag, and setting the vip data again clears it. setUp logs out so no user is left
 * over from another test.
 */
package com.ks.kaishustory.utils.vip;

import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static com.ks.kaishustory.pages.PurchaseScreens.login;
import static com.ks.kaishustory.pages.PurchaseScreens.newUser;
import static com.ks.kaishustory.pages.PurchaseScreens.server;
import static com.ks.kaishustory.pages.PurchaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.MemberStatusResult;
import com.ks.kaishustory.bean.UserRightsData;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.PurchaseScreens;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MemberUtilsTest {

    private static MemberStatusResult status() {
        // One-element arrays let the anonymous callback hand its result back to the waiting code.
        // The callback asserts bSuccess, so a failed lookup fails the test right there.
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
        // With no member entry, memberSkip opens the purchase screen; after the grant, it opens
        // the member detail screen.
        MemberUtils.memberSkip(mine, 0, notMember);
        assertEquals("com.ks.kaishustory.activity.MemberBuyActivity",
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // only a test may make a member (payment stays unpaid)
        TestKaishuApplication.server().grantVip("19301", 30);
        MemberStatusResult member = status();
        assertEquals("凯叔会员", member.getMember().get("member_name"));
        // Compared at day precision in yyyy-MM-dd form: now plus 30 days of 86400000 ms each.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30 * 86400000L)),
                member.getMemSpecalExpire());
        MemberUtils.memberSkip(mine, 0, member);
        assertEquals("com.ks.kaishustory.pages.member.activity.MemberDetailActivity",
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLookupTellsNoSuccess() {
        // Logged out, the lookup fails, with a null result and bSuccess false.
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

    /**
     * One day in milliseconds, computed in long from the start so multiples such as 10 * DAY stay
     * in range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        PurchaseScreens.logout();
    }

    /**
     * Only realityprice 19.9 and vipPrice 14.9 matter here; the sheet shows one or the other.
     */
    private static CommonProductsBean poems() {
        CommonProductsBean p = new CommonProductsBean(9002);
        p.setProductname("唐诗三百首");
        p.setRealityprice(19.9);
        p.setVipPrice(14.9);
        return p;
    }

    @Test
    public void theMemberPriceLastsWhileTheServersClockIsBeforeTheEnd() {
        String user = newUser();
        server().grantVip(user, 30);
        login(user);
        assertTrue(MemberUtils.IsMemberAvailable());
        Activity page = PurchaseScreens.host();
        PayUiUtils.paySelectSheet(page, poems(), 0);
        assertEquals("14.9元", text(page, R.id.paysheet_kb_price));

        // the info still says "opened", but by the server's time it has ended (a device clock set
        // back changes nothing): no member price
        MemberUtils.sUserVip.serviceTime = MemberUtils.sUserVip.endTime + 1;
        assertFalse(MemberUtils.IsMemberAvailable());
        // A new host and sheet read the state again and now show the regular 19.9.
        Activity later = PurchaseScreens.host();
        PayUiUtils.paySelectSheet(later, poems(), 0);
        assertEquals("19.9元", text(later, R.id.paysheet_kb_price));
    }

    @Test
    public void aDeviceClockEarlierThanTheLastCheckIsFlaggedUntilTheRightsAreReadAgain() {
        String user = newUser();
        MasterUser saved = new MasterUser();
        saved.setUserid(user);
        // The token is issued by the server state for this user, so the locally set user can be
        // recognised by the server.
        saved.setToken(server().state.issueToken(user));
        UserRightsData rights = new UserRightsData();
        rights.remaindays = 10;
        // Ten days left, ending ten days from now by the device clock.
        rights.outtime = System.currentTimeMillis() + 10 * DAY;
        saved.setVipData(rights);
        // Clears any flag left by another test before this check.
        KaishuApplication.resetVipInfoTimeException();

        // the last start saw a later time than the device's clock shows now
        SPUtils.put("vip_history_time", System.currentTimeMillis() + DAY);
        KaishuApplication.setLoginedFromLocal(saved);
        assertTrue(KaishuApplication.isVipInfoTimeException());

        // Passing the same rights to setVipData again is enough to clear the flag.
        saved.setVipData(rights);
        assertFalse(KaishuApplication.isVipInfoTimeException());
    }
}
