/*
 * Walks the account-binding screens as the mine tab opens them, using users logged in against the
 * shared backend. Each step taps a button and then follows the screen it started. Codes come from
 * the server's stored login codes, or are issued there directly, so the typed code is the one the
 * server expects. The final assertions check both the server's user record and the bind screen
 * that is still open.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.MineScreens.clickInDialog;
import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.type;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static com.ks.kaishustory.pages.MineScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.userinfo.ModifyBindActivity;
import com.ks.kaishustory.pages.userinfo.ModifyVerifyPhoneActivity;
import com.ks.kaishustory.pages.userinfo.PhoneBindActivity;
import com.ks.kaishustory.pages.userinfo.VerifyPhoneNumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {

    /**
     * The same backend the app talks to. Tests read its stored codes and users and issue codes
     * through it.
     */
    private final BackendServer server = TestKaishuApplication.server();

    /** As the mine tab opens it, with the bound phone and WeChat state of its counts. */
    private AccountBindActivity open(String phone, int weixinState) {
        Activity mine = host();
        AccountBindActivity.startActivity(mine, phone, weixinState);
        return follow(mine, AccountBindActivity.class);
    }

    @Test
    public void changingThePhoneVerifiesTheOldNumberThenBindsTheNewOne() {
        MineScreens.login(MineScreens.newUser("19101", "13600000001", "换号的用户", "1"));
        AccountBindActivity bind = open("13600000001", 0);
        // The masked number keeps the first three and last four digits: 13600000001 shows as
        // 136****0001.
        assertEquals("136****0001", text(bind, R.id.tv_bind_phone_num));
        assertEquals("更换", text(bind, R.id.tv_bind_phone));
        assertEquals("绑定", text(bind, R.id.tv_bind_weixin));

        bind.findViewById(R.id.tv_bind_phone).performClick();
        assertEquals("更换手机号，请先验证旧手机号", text(bind, R.id.tv_content_title));
        bind.findViewById(R.id.tv_revise).performClick();
        ModifyVerifyPhoneActivity lookup = follow(bind, ModifyVerifyPhoneActivity.class);
        // The lookup screen starts the verify screen and finishes itself, so the test waits for it
        // to finish before following what it started.
        waitFor(lookup::isFinishing);

        VerifyPhoneNumActivity verify = follow(lookup, VerifyPhoneNumActivity.class);
        assertEquals("136****0001", text(verify, R.id.et_phone_num));
        verify.findViewById(R.id.tv_send_code).performClick();
        // each step waits for its own screen's answer, so no later wait takes an earlier toast
        waitForToast("验证码已发送");
        type(verify, R.id.et_code, server.state.loginCodes.get("13600000001"));
        verify.findViewById(R.id.btn_confirm).performClick();
        waitFor(verify::isFinishing);

        ModifyBindActivity modify = follow(verify, ModifyBindActivity.class);
        type(modify, R.id.et_phone_num, "13600000002");
        modify.findViewById(R.id.tv_send_code).performClick();
        // The code must exist on the server before it is read for typing. The toast wait then ties
        // this send to its own answer.
        waitFor(() -> server.state.loginCodes.containsKey("13600000002"));
        waitForToast("验证码已发送");
        type(modify, R.id.et_code, server.state.loginCodes.get("13600000002"));
        modify.findViewById(R.id.btn_confirm).performClick();
        waitFor(modify::isFinishing);

        assertEquals("13600000002", server.state.user("19101").getString("phone"));
        // The bind screen was not reopened, yet it shows the new masked number.
        assertEquals("136****0002", text(bind, R.id.tv_bind_phone_num));
    }

    @Test
    public void wrongCodeAndANumberOfAnotherAccountAreRefused() {
        MineScreens.login(MineScreens.newUser("19102", "", "没绑手机的用户", "1"));
        Activity mine = host();
        // The verify screen is opened directly. The code "000000" was never issued, so confirming
        // is refused and the screen stays open.
        VerifyPhoneNumActivity.startActivity(mine, "13800000002", 0, 1);
        VerifyPhoneNumActivity verify = follow(mine, VerifyPhoneNumActivity.class);
        type(verify, R.id.et_code, "000000");
        verify.findViewById(R.id.btn_confirm).performClick();
        waitForToast("验证码不正确");
        assertTrue(!verify.isFinishing());

        // a user without a phone binds one; the number is another account's
        AccountBindActivity bind = open("", 0);
        assertEquals("绑定", text(bind, R.id.tv_bind_phone));
        bind.findViewById(R.id.tv_bind_phone).performClick();
        clickInDialog("绑定");
        PhoneBindActivity phoneBind = follow(bind, PhoneBindActivity.class);
        type(phoneBind, R.id.et_phone_num, "13800000001");
        // The code is issued on the server without pressing send, so it is valid. The refusal
        // below therefore comes from the number, not from the code.
        type(phoneBind, R.id.et_code, server.state.issueLoginCode("13800000001"));
        phoneBind.findViewById(R.id.btn_confirm).performClick();
        waitForToast("该手机号已绑定其他账号");
        assertTrue(!phoneBind.isFinishing());
    }
}
