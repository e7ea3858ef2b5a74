/*
 * Records a short voice from a round button: one tap starts ShortVoiceRecorder, and a second tap
 * or the recorder's own limit message ends it. A recording of positive length becomes a MediaFile
 * posted on the EventBus. The recorder reports to the main-thread handler, whose tick messages
 * update the elapsed time and whose limit message finishes the recording. The callback hears of a
 * start only after the recorder has started, and hears of every stop. Leaving the window ends any
 * recording without posting it.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.event.SelectedVoiceEvent;
import com.ks.kaishustory.shortvoice.ShortVoiceRecorder;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.inter.KSAudioCallBack;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 发布页的录音: a tap starts recording (up to three minutes), another tap ends it; a voice of a
 * second or more is posted as SelectedVoiceEvent (its duration in seconds). The KSAudioCallBack
 * is told when recording starts and stops.
 */
public class VoiceInputView extends LinearLayout {

    static final int MAX_SECONDS = 180;

    private final TextView time;
    private final TextView button;
    private final ShortVoiceRecorder recorder;
    private KSAudioCallBack callBack;
    private String userId;

    /**
     * Built on the main looper, so recorder messages update the views on the UI thread; a tick
     * carries the elapsed seconds as an Integer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ShortVoiceRecorder.DUATION_TICK) {
                showTime((Integer) msg.obj);
            } else if (msg.what == ShortVoiceRecorder.DUATION_60) {
                finishRecording();
            }
        }
    };

    public VoiceInputView(Context context) {
        this(context, null);
    }

    public VoiceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        time.setTextColor(Color.parseColor("#666666"));
        time.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        addView(time);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#FF6F6F"));
        button.setBackground(bg);
        addView(button, new LayoutParams((int) (80 * density), (int) (80 * density)));
        // The recorder gets the handler and the 180-second limit, and sends its limit message
        // through that handler.
        recorder = new ShortVoiceRecorder(handler, MAX_SECONDS);
        showIdle("点击录音");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder.isRecording()) {
                    finishRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view taken off screen stops the recorder, tells the callback and resets the texts, but
        // posts no voice; clearing the handler's queue afterwards keeps late ticks or the limit
        // message from acting on it.
        if (recorder.isRecording()) {
            recorder.stopRecoding();
            if (callBack != null) {
                callBack.ksStopRecordAudio();
            }
            showIdle("点击录音");
        }
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKSAudioRecordCallBack(KSAudioCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    private void startRecording() {
        try {
            // If starting throws, the permission hint is shown, the button keeps its start text
            // and the callback is not told.
            recorder.startRecoding(getContext());
        } catch (Exception e) {
            showIdle("无法录音，请检查麦克风权限");
            return;
        }
        button.setText("点击结束");
        showTime(0);
        if (callBack != null) {
            callBack.ksStartRecordAudio();
        }
    }

    /** Ends the recording (asked, or at the maximum length) and hands the voice on. */
    private void finishRecording() {
        String path = recorder.getUploadPath();
        int seconds = recorder.stopRecoding();
        if (callBack != null) {
            callBack.ksStopRecordAudio();
        }
        // A length of 0 seconds counts as too short and a negative one as a failure; neither posts
        // an event.
        if (seconds <= 0) {
            showIdle(seconds == 0 ? "录音时间太短" : "录音失败，请检查麦克风权限");
            return;
        }
        showIdle("点击录音");
        MediaFile voice = new MediaFile(0, path);
        voice.type = MediaFile.audio;
        // The user id becomes a prefix when set: id 42 and file a.m4a give 42_a.m4a.
        voice.name = (userId == null ? "" : userId + "_") + new File(path).getName();
        voice.mimeType = "audio/mp4";
        // File.length gives 0 for a file that does not exist.
        voice.size = new File(path).length();
        voice.duration = seconds;
        voice.dateAdded = System.currentTimeMillis();
        EventBus.getDefault().post(new SelectedVoiceEvent(voice));
    }

    private void showTime(int seconds) {
        // Shows the elapsed time against the limit in minutes and seconds, e.g. 75 seconds gives
        // 01:15 / 03:00.
        time.setText(String.format("%02d:%02d / %02d:%02d", seconds / 60, seconds % 60, MAX_SECONDS / 60, MAX_SECONDS % 60));
    }

    private void showIdle(String hint) {
        button.setText("点击录音");
        time.setText(hint);
    }
}
