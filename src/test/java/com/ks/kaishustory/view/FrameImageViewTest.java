/*
 * Runs FrameImageView with three frames over a 900 ms round, advances the paused main looper by a
 * chosen time and reads which drawable resource is on screen. frameAfter builds a fresh activity
 * and view on every call, so each call starts from frame 0 at time 0.
 */
package com.ks.kaishustory.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.ks.kaishustory.R;
import com.ks.kaishustory.view.frame_animation.FrameImageView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Frames share the round's time; one shot stops on the last frame, a loop goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameImageViewTest {

    private static final int[] FRAMES = {R.drawable.voice_record_level_1, R.drawable.voice_record_level_2, R.drawable.voice_record_level_3};

    private int frameAfter(boolean oneShot, long millis) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameImageView view = new FrameImageView(activity);
        activity.setContentView(view);
        view.setResources(FRAMES);
        // 900 ms over three frames gives 300 ms per frame. So 450 ms falls in frame 1, and 2000 ms
        // is past the round, where a one-shot stays on frame 2.
        view.setTotalDuration(900);
        view.setOneShot(oneShot);
        view.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // getCreatedFromResId tells which of the FRAMES resources the current drawable was made
        // from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneShot_staysOnLastFrame() {
        assertEquals(FRAMES[1], frameAfter(true, 450));
        assertEquals(FRAMES[2], frameAfter(true, 2000));
    }

    @Test
    public void loop_wrapsAround() {
        // Looping, 1050 ms is 150 ms into the second round (frame 0), and 1350 ms is 450 ms in
        // (frame 1).
        assertEquals(FRAMES[0], frameAfter(false, 1050));
        assertEquals(FRAMES[1], frameAfter(false, 1350));
    }
}
