/*
 * Robolectric test of the promotion page: it logs in user 10001, opens the page from a host
 * activity and waits for the invite code label built from that user. It then taps the copy control
 * and reads the system clipboard to check that the bare code, without the label's prefix, was
 * stored.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionAmbassadorActivityTest {

    @Test
    public void showsTheInviteCodeAndCopiesIt() {
        MineScreens.login("10001");
        Activity mine = host();
        CommonUtils.startActivity(PromotionAmbassadorActivity.class, mine);
        PromotionAmbassadorActivity promotion = follow(mine, PromotionAmbassadorActivity.class);
        // The label fills in after loading, so waitFor polls until it shows code KS10001, which
        // ends in the logged-in user id.
        waitFor(() -> "邀请码 KS10001".equals(text(promotion, R.id.tv_invite_code)));

        promotion.findViewById(R.id.copy_uid_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) promotion.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("KS10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
