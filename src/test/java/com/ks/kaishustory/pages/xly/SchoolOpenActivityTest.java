package com.ks.kaishustory.pages.xly;

import static com.ks.kaishustory.pages.BrowseScreens.follow;
import static com.ks.kaishustory.pages.BrowseScreens.host;
import static com.ks.kaishustory.pages.BrowseScreens.login;
import static com.ks.kaishustory.pages.BrowseScreens.logout;
import static com.ks.kaishustory.pages.BrowseScreens.waitFor;
import static com.ks.kaishustory.pages.CampScreens.enrol;
import static com.ks.kaishustory.pages.CampScreens.text;
import static com.ks.kaishustory.pages.CampScreens.unenrolAll;
import static com.ks.kaishustory.pages.CampScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ks.kaishustory.R;
import com.ks.kaishustory.TestKaishuApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolOpenActivityTest {

    @After
    public void tearDown() {
        logout();
        unenrolAll();
    }

    private static SchoolOpenActivity open(String campId, String stageId) {
        Activity camp = host();
        SchoolOpenActivity.startActivity(camp, campId, stageId);
        return follow(camp, SchoolOpenActivity.class);
    }

    @Test
    public void anEnrolledUserSeesTheTeachersWelcome() {
        login("10001");
        enrol("10001", 9201);
        SchoolOpenActivity page = open("301", "3015");
        View root = page.getWindow().getDecorView();
        waitText(root, R.id.tv_username, "Lily老师");
        assertEquals("英语启蒙老师", text(root, R.id.tv_desp));
        assertEquals("欢迎来到绘本营！", text(root, R.id.tv_welcomewords));
        // no voice and no preview in this ceremony: their parts are hidden
        assertEquals(View.GONE, root.findViewById(R.id.ll_teachervoice).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_course).getVisibility());
    }

    @Test
    public void theCeremonyStaysClosedToOthers() {
        login("10002");
        int before = TestKaishuApplication.server().requests().size();
        SchoolOpenActivity page = open("301", "3015");
        waitFor(() -> TestKaishuApplication.server().requests().size() > before);
        View root = page.getWindow().getDecorView();
        assertEquals("", text(root, R.id.tv_username));
        assertTrue(TestKaishuApplication.server().requests().contains("GET /campservice/camp/ceremony"));
    }
}
