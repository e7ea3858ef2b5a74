/*
 * Exercises the redeem-code page end to end. User 19401 redeems a code, and the product shows up
 * in the bought-stories tab. Then user 19402, on the same open page, tries the code in upper case
 * and then an unknown code. The server's per-user exchanged_product collection is read directly to
 * confirm the grant.
 */
package com.ks.kaishustory.pages.exchange;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.type;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static com.ks.kaishustory.pages.MineScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.OrderScreens;
import com.ks.kaishustory.pages.mybuyed.BuyedStoryFragment;
import com.ks.kaishustory.pages.mybuyed.MyBuyedActivity;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    private static ExchangeActivity open() {
        Activity mine = host();
        CommonUtils.startActivity(ExchangeActivity.class, mine);
        return follow(mine, ExchangeActivity.class);
    }

    @Test
    public void aCodeIsRedeemedOnceAndOnlyKnownCodesWork() {
        MineScreens.login(MineScreens.newUser("19401", "", "兑换的用户", "0"));
        ExchangeActivity exchange = open();
        // An empty code is rejected on the page with a toast, before any request.
        exchange.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        type(exchange, R.id.et_code, "ksgift2018");
        exchange.findViewById(R.id.btn_confirm).performClick();
        // On success the hint shows the product name and the code field is cleared.
        waitFor(() -> "兑换成功：晚安故事会员版".equals(text(exchange, R.id.tv_hint)));
        assertEquals("", text(exchange, R.id.et_code));
        // Product 9003 is recorded for this user on the server.
        assertTrue(TestKaishuApplication.server().state.collection("19401", "exchanged_product").contains(9003));

        // 已购 lists what the code gave, as bought
        CommonUtils.startActivity(MyBuyedActivity.class, exchange);
        MyBuyedActivity bought = follow(exchange, MyBuyedActivity.class);
        waitFor(() -> OrderScreens.texts(bought.findViewById(R.id.tabs)).contains("故事 1"));
        // Only the story tab is checked: the loop matches BuyedStoryFragment by exact class, and
        // the assertion runs only if that fragment is attached.
        for (Fragment tab : bought.getSupportFragmentManager().getFragments()) {
            if (tab.getClass() == BuyedStoryFragment.class) {
                assertEquals(Collections.singletonList("晚安故事会员版"), OrderScreens.waitNames(((BuyedStoryFragment) tab).getRecyclerView(), 1));
            }
        }

        // the same code again, from another account
        MineScreens.login(MineScreens.newUser("19402", "", "晚来的用户", "0"));
        // The same code in upper case is treated as the code already used by 19401.
        type(exchange, R.id.et_code, "KSGIFT2018");
        exchange.findViewById(R.id.btn_confirm).performClick();
        waitForToast("兑换码已被使用");
        type(exchange, R.id.et_code, "NOSUCHCODE");
        exchange.findViewById(R.id.btn_confirm).performClick();
        waitForToast("兑换码无效");
        // Failures leave the hint empty, so the earlier success text is gone.
        assertEquals("", text(exchange, R.id.tv_hint));
    }
}
