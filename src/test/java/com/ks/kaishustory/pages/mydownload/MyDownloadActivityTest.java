/*
 * Checks that the downloads screen shows stories and courses as two tab fragments in one
 * container. Tabs are switched by hiding and showing fragments instead of replacing them, so each
 * tab keeps its instance. The main looper is idled after each step so that queued fragment
 * transactions run before the asserts.
 */
package com.ks.kaishustory.pages.mydownload;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ks.kaishustory.R;
import com.ks.kaishustory.pages.MineScreens;
import com.ks.kaishustory.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    @Test
    public void storiesAndCoursesAreTwoTabsThatKeepTheirPages() {
        MineScreens.login("10001");
        Activity mine = host();
        CommonUtils.startActivity(MyDownloadActivity.class, mine);
        MyDownloadActivity downloads = follow(mine, MyDownloadActivity.class);
        FragmentManager fragments = downloads.getSupportFragmentManager();
        // Runs the queued fragment transactions. Without it the container may still be empty.
        ShadowLooper.idleMainLooper();
        Fragment stories = fragments.findFragmentById(R.id.container);
        assertTrue(stories instanceof MyDownloadStoryInfo);
        assertTrue(downloads.findViewById(R.id.tab_left).isSelected());

        // Switching tabs hides the story fragment instead of removing it. The course fragment is
        // then looked up among all fragments.
        downloads.findViewById(R.id.tab_right).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stories.isHidden());
        Fragment courses = null;
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MyDownloadWeikeInfo) {
                courses = f;
            }
        }
        assertTrue(courses != null && !courses.isHidden());

        downloads.findViewById(R.id.tab_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!stories.isHidden() && courses.isHidden());
        // The same instance is still registered under its tag, which shows it was kept and not
        // recreated.
        assertSame(stories, fragments.findFragmentByTag("download_story"));
        // closed: a page left behind would hear the next test's downloads (and take its lesson rows)
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is driven by hand in order: pause, then stop, then destroy.
        instrumentation.callActivityOnPause(downloads);
        instrumentation.callActivityOnStop(downloads);
        instrumentation.callActivityOnDestroy(downloads);
    }
}
