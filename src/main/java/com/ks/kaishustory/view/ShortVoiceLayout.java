/*
 * Shows a rounded grey pill holding a wave icon and a seconds label, and toggles playback on each
 * tap using its own playing flag. play sets the flag, starts the frame animation, posts a playing
 * event and hands the URL to the shared voice player. The complete, error and cancel callbacks all
 * go to stopped, which resets the flag and the icon and posts a stopped event. A tap while playing
 * only asks the player to stop; the flag changes back only through one of those callbacks.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.event.PlayVoiceEvent;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.view.frame_animation.FrameImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音条: a voice with its length in seconds; a tap plays it (the sound waves move) or stops it,
 * and posts PlayVoiceEvent with the new state.
 */
public class ShortVoiceLayout extends LinearLayout {

    private final FrameImageView icon;
    private final TextView length;
    private String voiceUrl;
    private boolean playing;

    public ShortVoiceLayout(Context context) {
        this(context, null);
    }

    public ShortVoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F2F2F2"));
        bg.setCornerRadius(18 * density);
        setBackground(bg);
        icon = new FrameImageView(context);
        icon.setResources(animFrames(context));
        icon.setTotalDuration(900);
        // This still frame shows before playing and again after stopped.
        icon.setImageResource(R.drawable.footprint_icon_voice_icon_default_3);
        addView(icon, new LayoutParams((int) (20 * density), (int) (20 * density)));
        length = new TextView(context);
        length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        length.setTextColor(Color.parseColor("#666666"));
        length.setPadding(pad, 0, 0, 0);
        addView(length);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    ShortVoicePlayManager.stopPlayVoice();
                } else {
                    play();
                }
            }
        });
    }

    /** The frames of the playing voice's sound waves. */
    static int[] animFrames(Context context) {
        TypedArray array = context.getResources().obtainTypedArray(R.array.audio_anim);
        // Each entry of the typed array becomes a drawable id, and an entry that is not a resource
        // gives 0. The array is recycled before the ids are returned.
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    public void setData(String url, int seconds) {
        voiceUrl = url;
        // The seconds are shown with two apostrophes after the number, e.g. 12 shows as 12''.
        length.setText(seconds + "''");
    }

    private void play() {
        // Setting the flag first means a second tap during startup goes to stop rather than
        // starting another play.
        playing = true;
        icon.startAnimation();
        // The playing event goes out before playback is requested, so subscribers get true before
        // any callback can post false.
        EventBus.getDefault().post(new PlayVoiceEvent(true));
        ShortVoicePlayManager.playVoice(voiceUrl, new ShortVoicePlayManager.OnShortPlayerListener() {
            @Override
            public void onComplete() {
                stopped();
            }

            @Override
            public void onError() {
                stopped();
            }

            @Override
            public void onCancel() {
                stopped();
            }
        });
    }

    private void stopped() {
        playing = false;
        icon.clearAnimation();
        icon.setImageResource(R.drawable.footprint_icon_voice_icon_default_3);
        EventBus.getDefault().post(new PlayVoiceEvent(false));
    }
}
