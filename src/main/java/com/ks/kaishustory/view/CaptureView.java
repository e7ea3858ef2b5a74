package com.ks.kaishustory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 拍摄区域; its CaptureMode names what the user takes: a photo, a video or a voice.
 */
public class CaptureView extends FrameLayout {

    public enum CaptureMode {
        PHOTO, VIDEO, AUDIO
    }

    public CaptureView(Context context) {
        super(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
