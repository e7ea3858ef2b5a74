/*
 * Animates an ImageView by swapping image resources on a timer posted to the view itself.
 * startAnimation shows the first frame and posts nextFrame, which shows the next frame and reposts
 * itself. The running flag and the removal of the posted runnable stop it together, whether from
 * clearAnimation or from detaching from the window.
 */
package com.ks.kaishustory.view.frame_animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView playing a frame animation from image resources: setResources, setTotalDuration (one
 * round, shared evenly by the frames), setOneShot (stop on the last frame), then startAnimation.
 * clearAnimation stops it.
 */
public class FrameImageView extends ImageView {

    private int[] resources = new int[0];
    private int totalDuration = 1000;
    private boolean oneShot;
    private int frame;
    private boolean running;

    /**
     * Checks running first, so a run already queued before a stop does nothing; with oneShot it
     * halts on the last frame and leaves that frame shown, otherwise it wraps back to frame 0.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (frame == resources.length - 1 && oneShot) {
                running = false;
                return;
            }
            frame = (frame + 1) % resources.length;
            setImageResource(resources[frame]);
            postDelayed(this, frameDuration());
        }
    };

    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResources(int[] resources) {
        // Null becomes an empty array, which startAnimation treats as nothing to play.
        this.resources = resources == null ? new int[0] : resources;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    /** Shows the first frame and runs the others. */
    public void startAnimation() {
        // Removing any queued frame first keeps a second start from running two timers at once.
        stopFrames();
        if (resources.length == 0) {
            return;
        }
        frame = 0;
        setImageResource(resources[0]);
        running = true;
        postDelayed(nextFrame, frameDuration());
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        stopFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFrames();
        super.onDetachedFromWindow();
    }

    private void stopFrames() {
        running = false;
        removeCallbacks(nextFrame);
    }

    private long frameDuration() {
        // Uses integer division with a floor of 1 ms: 900 ms over 3 frames gives 300 ms each, and
        // 2 ms over 3 frames gives 1.
        return Math.max(1, totalDuration / resources.length);
    }
}
