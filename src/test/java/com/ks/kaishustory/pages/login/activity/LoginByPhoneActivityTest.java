/*
 * Robolectric tests for the phone-and-code login: sending a code, rejecting empty or malformed
 * input and a wrong code, creating an account for an unknown phone through the older
 * LoginActivity, and logging out the oldest device once an account is on too many. All tests share
 * the backend server from TestKaishuApplication, whose state holds issued login codes and users
 * and whose request log can be counted. setUp logs off any user left over and registers this
 * object on the bus, so onEvent collects each LoginOrOutEvent into events; tearDown unregisters
 * it. Network results are awaited with KaishuApplicationTest.waitFor because the requests answer
 * asynchronously.
 */
package com.ks.kaishustory.pages.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.KaishuApplicationTest;
import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.activity.impl.LoginActivity;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RetrofitCallback;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.TokenUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneActivityTest {

    /**
     * Set in setUp. Tests read issued codes and users from its state and count the requests it
     * logged.
     */
    private BackendServer server;
    /**
     * Filled by onEvent. The tests read only the last element, which is the most recent login or
     * logout.
     */
    private final List<LoginOrOutEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LoginOrOutEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = TestKaishuApplication.server();
        // Each test starts logged out. The logoff request may still be under way when a test
        // begins, which is why the second test counts requests instead of expecting none.
        if (KaishuApplication.isLogined()) {
            KaishuApplication.logOff();
        }
        // Registration lets onEvent receive events. The matching unregister in tearDown stops this
        // instance from collecting events after its test.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
    }

    /** As the app's callers open it (some pass the application context). */
    private LoginByPhoneActivity open(int from) {
        // The application context is used, not an activity, because some callers have no activity.
        // The intent is then taken from the application's shadow and built into a real activity;
        // setup() runs its creation and resumption. The from value chooses the tips line: 0 gives
        // 登录后同步收听记录 and 8 gives 登录后查看任务.
        Application app = RuntimeEnvironment.getApplication();
        LoginByPhoneActivity.startActivity(app, from);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginByPhoneActivity.class, started).setup().get();
    }

    private static void type(LoginByPhoneActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Used for toasts that appear only after a server answer, when reading the latest toast
     * straight after the click would be too early.
     */
    private static void waitForToast(String text) throws InterruptedException {
        KaishuApplicationTest.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void codeSentToThePhoneLogsInAndIsSavedForTheNextStart() throws Exception {
        LoginByPhoneActivity activity = open(0);
        assertEquals("登录后同步收听记录", ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        type(activity, R.id.et_phone_num, "13800000001");
        activity.findViewById(R.id.tv_send_code).performClick();
        waitForToast("验证码已发送");
        // After the code has gone out, the send button is checked to be disabled.
        assertFalse(activity.findViewById(R.id.tv_send_code).isEnabled());

        // The code is read from the server's record of codes issued to this phone, so the test
        // needs no fixed value.
        type(activity, R.id.et_code, server.state.loginCodes.get("13800000001"));
        activity.findViewById(R.id.btn_login).performClick();
        // User 10001 and the nickname come from the server's existing account for this phone. The
        // token saved by TokenUtil must match the user's token, the last bus event must carry the
        // same id, and the screen must close.
        KaishuApplicationTest.waitFor(KaishuApplication::isLogined);

        MasterUser user = KaishuApplication.getMasterUser();
        assertEquals("10001", user.getUserid());
        assertEquals("小鱼妈妈", user.getNickname());
        assertEquals(user.getToken(), TokenUtil.getToken());
        assertEquals("10001", events.get(events.size() - 1).userid);
        assertTrue(activity.isFinishing());
        // what the next start reads back
        assertEquals("10001", ((MasterUser) CommonUtils.readLoginObject()).getUserid());
    }

    @Test
    public void emptyOrMalformedPhoneAndWrongCodeDoNotLogIn() throws Exception {
        LoginByPhoneActivity activity = open(8);
        // what the screen sends (the logout of setUp may still be on its way)
        long requests = server.requests().stream().filter(r -> r.startsWith("POST /loginservice/mobile/")).count();
        assertEquals("登录后查看任务", ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        // Every check before the phone 13800000002 is typed happens on the device. Each toast is
        // read at once with no wait, and the count of mobile login posts taken above must be
        // unchanged at the assertion that follows.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A seven-digit number fails the format check, so no code is requested.
        type(activity, R.id.et_phone_num, "1380000");
        activity.findViewById(R.id.tv_send_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().stream().filter(r -> r.startsWith("POST /loginservice/mobile/")).count());

        type(activity, R.id.et_phone_num, "13800000002");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A real code is issued so that "wrong" fails on the server's comparison, shown by the
        // awaited toast, and not because no code exists.
        server.state.issueLoginCode("13800000002");
        type(activity, R.id.et_code, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码不正确");
        // After a wrong code the user stays logged out and the screen stays open for another try.
        assertFalse(KaishuApplication.isLogined());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhoneNobodyHasMakesANewAccountAlsoThroughTheStoryTabsOlderLogin() throws Exception {
        // the story tab's header opens the older login screen
        android.app.Activity story = MineScreens.host();
        // The host from MineScreens stands for the story tab. LoginActivity is started from it and
        // followed the same way as the phone screen.
        LoginActivity.start(story);
        LoginActivity activity = MineScreens.follow(story, LoginActivity.class);
        type(activity, R.id.et_phone_num, "13912345678");
        // issueLoginCode returns the code it stores, so it can be typed directly.
        type(activity, R.id.et_code, server.state.issueLoginCode("13912345678"));
        activity.findViewById(R.id.btn_login).performClick();
        KaishuApplicationTest.waitFor(KaishuApplication::isLogined);
        // The new account's nickname is built from the phone's last four digits, 5678 here, and
        // isfirst marks it as new. Its id is whatever the server assigned, which is read back
        // through userByPhone.
        assertEquals("用户5678", KaishuApplication.getMasterUser().getNickname());
        assertTrue(KaishuApplication.getMasterUser().isfirst());
        assertEquals(server.state.userByPhone("13912345678").getString("userid"), KaishuApplication.getMasterUserId());
    }

    @Test
    public void loginOnMoreDevicesThanAllowedLogsTheOldestOffAtItsNextStart() throws Exception {
        MineScreens.newUser("19501", "13600000011", "多设备的用户", "1");
        // The device id is set before login so that this session's token belongs to dv-first.
        TokenUtil.putDeviceid("dv-first");
        LoginByPhoneActivity activity = open(0);
        type(activity, R.id.et_phone_num, "13600000011");
        type(activity, R.id.et_code, server.state.issueLoginCode("13600000011"));
        activity.findViewById(R.id.btn_login).performClick();
        KaishuApplicationTest.waitFor(KaishuApplication::isLogined);
        // Kept so that the first device can present it again later.
        String token = TokenUtil.getToken();

        // the same account on three more devices
        for (String device : new String[]{"dv-b", "dv-c", "dv-d"}) {
            // Three more logins, each under its own device id, make four devices in all. Each one
            // waits for onDataReceived before the next, so the logins reach the server in this
            // order and dv-first stays the oldest.
            TokenUtil.putDeviceid(device);
            boolean[] done = {false};
            HttpRequestHelper.loginByPhone("13600000011", server.state.issueLoginCode("13600000011"),
                    new com.ks.kaishustory.request.XMDataCallBack<MasterUser>() {
                        @Override
                        public void onDataReceived(MasterUser data) {
                            done[0] = true;
                        }
                    });
            KaishuApplicationTest.waitFor(() -> done[0]);
        }

        // the first device starts again with its saved login
        TokenUtil.putDeviceid("dv-first");
        TokenUtil.putToken(token);
        boolean[] allowed = {false};
        // loginAgain is refused for the oldest device: onSuccess never runs, the user is logged
        // out with the toast, the saved login object is cleared, and the last bus event is the
        // logout of 19501.
        HttpRequestHelper.loginAgain(new RetrofitCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                allowed[0] = true;
            }
        });
        KaishuApplicationTest.waitFor(() -> !KaishuApplication.isLogined());
        assertFalse(allowed[0]);
        assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录，请重新登录"));
        assertNull(CommonUtils.readLoginObject());
        assertEquals("19501", events.get(events.size() - 1).userid);
    }
}
