/*
 * Checks the online-service entry of the customer-service screen. As a guest, tapping it starts
 * the phone login screen, and once the login happens the chat screen is started, read from the
 * application's started activities. A second tap while logged in starts the chat straight from the
 * service screen, and the app's after-login jump flag is left at -1.
 */
package com.ks.kaishustory.pages.simple;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.utils.CommonUtils;
import com.sobot.chat.activity.SobotChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    @Test
    public void onlineServiceOpensTheChatOnceTheUserLoggedIn() {
        MineScreens.logout();
        Activity mine = host();
        CommonUtils.startActivity(CustomerServiceActivity.class, mine);
        CustomerServiceActivity service = follow(mine, CustomerServiceActivity.class);

        // a guest logs in first; the chat opens after the login
        service.findViewById(com.ks.kaishustory.R.id.tv_online_service).performClick();
        assertEquals(LoginByPhoneActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        MineScreens.login("10001");
        Application app = RuntimeEnvironment.getApplication();
        // After the login, the chat comes from the application's queue of started activities
        // rather than from the service screen's.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(SobotChatActivity.class.getName(), chat.getComponent().getClassName());

        service.findViewById(com.ks.kaishustory.R.id.tv_online_service).performClick();
        assertEquals(SobotChatActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        // After the chat has opened, the jump flag holds -1.
        assertEquals(-1, KaishuApplication.mJumpAlfterLoginSuccessFlag);
    }
}
