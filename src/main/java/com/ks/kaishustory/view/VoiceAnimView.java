/*
 * Shows a recorded voice as a rounded bubble holding a sound-wave icon, followed by its length in
 * seconds; setText sizes the bubble from the voice's share of the longest allowed length. Tapping
 * the bubble plays the file given by setVoiceMediaFile through ShortVoicePlayManager while the
 * icon runs its frame animation, and a tap during playback stops both. The playing flag decides
 * what a tap does: play sets it, and stopAnim clears it and puts back the still icon. stopAnim
 * runs on a stopping tap and on the player's complete, error and cancel callbacks.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.view.frame_animation.FrameImageView;
import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * 录好的语音: a bubble as long as the voice is against the longest one allowed; a tap plays the
 * recorded file with moving sound waves, another tap stops it.
 */
public class VoiceAnimView extends LinearLayout {

    private final FrameImageView icon;
    private final TextView length;
    private final View bubble;
    private final float density;
    private MediaFile voiceFile;
    /**
     * True from a started play until stopAnim, and read by the bubble's click listener to choose
     * between stopping and playing.
     */
    private boolean playing;

    public VoiceAnimView(Context context) {
        this(context, null);
    }

    public VoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFDB4D"));
        bg.setCornerRadius(20 * density);
        row.setBackground(bg);
        icon = new FrameImageView(context);
        icon.setResources(ShortVoiceLayout.animFrames(context));
        // One round of the animation frames lasts 900 ms, shared evenly among the frames.
        icon.setTotalDuration(900);
        icon.setImageResource(R.drawable.footprint_icon_voice_icon_default_3);
        row.addView(icon, new LayoutParams((int) (20 * density), (int) (20 * density)));
        // Kept so that setText can resize the bubble later.
        bubble = row;
        addView(row, new LayoutParams((int) (80 * density), (int) (40 * density)));
        length = new TextView(context);
        length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        length.setTextColor(Color.parseColor("#999999"));
        length.setPadding(pad, 0, 0, 0);
        addView(length);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    stopAnim();
                    ShortVoicePlayManager.stopPlayVoice();
                } else {
                    play();
                }
            }
        });
    }

    public void setVoiceMediaFile(MediaFile file) {
        voiceFile = file;
    }

    /** seconds of maxSeconds: the bubble grows from 80 dp to 240 dp with the voice's length. */
    public void setText(int seconds, int maxSeconds) {
        length.setText(seconds + "''");
        // The share is clamped to 0..1 and is 0 when no maximum is set; 30 of 60 seconds gives
        // 0.5, a width of 160 dp, which is 480 px at density 3, while 90 of 60 gives the full 240
        // dp.
        float part = maxSeconds <= 0 ? 0 : Math.min(1f, Math.max(0, seconds) / (float) maxSeconds);
        LayoutParams lp = (LayoutParams) bubble.getLayoutParams();
        lp.width = (int) ((80 + 160 * part) * density);
        bubble.setLayoutParams(lp);
    }

    public void stopAnim() {
        playing = false;
        icon.clearAnimation();
        icon.setImageResource(R.drawable.footprint_icon_voice_icon_default_3);
    }

    private void play() {
        // Without a file path a tap does nothing, and the view stays not playing.
        if (voiceFile == null || voiceFile.getPath() == null) {
            return;
        }
        playing = true;
        icon.startAnimation();
        ShortVoicePlayManager.playVoice(voiceFile.getPath(), new ShortVoicePlayManager.OnShortPlayerListener() {
            @Override
            public void onComplete() {
                stopAnim();
            }

            @Override
            public void onError() {
                stopAnim();
            }

            @Override
            public void onCancel() {
                stopAnim();
            }
        });
    }
}
