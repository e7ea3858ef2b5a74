package com.ks.kaishustory.shortvoice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ks.kaishustory.R;

import java.io.File;
import java.io.IOException;

/**
 * 短语音录音: records one voice with MediaRecorder (AAC in an .m4a file) and tells the handler it
 * was given: START when recording starts, every 100 ms the microphone level (what 10, arg1 the
 * level image, arg2 0; arg2 50 when a voice was too short), every second DUATION_TICK with the
 * seconds recorded, SHORT_RECORD for a voice under a second, and DUATION_60 when the maximum
 * length (60 s unless the recorder was given another) stopped the recording by itself; that voice
 * is kept for stopRecoding.
 * PLAY_SUCCESS (obj: the uploaded voice's URL), UPLAOD_ERROR, START_PLAY and PLAY_FINISH are for
 * the steps after recording, which the screens send on the same handler.
 */
public class ShortVoiceRecorder {

    public static final int START = 1;
    public static final int PLAY_SUCCESS = 2;
    public static final int SHORT_RECORD = 3;
    public static final int PLAY_FINISH = 4;
    public static final int START_PLAY = 5;
    public static final int UPLAOD_ERROR = 6;
    public static final int DUATION_60 = 7;
    public static final int DUATION_TICK = 8;
    /** The microphone level message. */
    public static final int VOLUME = 10;

    static final int MAX_SECONDS = 60;
    static final long MIN_MILLIS = 1000;
    /** stopRecoding's answer when no usable file was written (e.g. no microphone permission). */
    static final int INVALID_FILE = -1011;

    /**
     * Five images, lowest level first; the index is the amplitude scaled to 0..4.
     */
    private static final int[] LEVEL_IMAGES = {
            R.drawable.voice_record_level_1, R.drawable.voice_record_level_2, R.drawable.voice_record_level_3,
            R.drawable.voice_record_level_4, R.drawable.voice_record_level_5};

    private final Handler handler;
    private final int maxSeconds;
    /**
     * Ticks always run on the main thread, whatever thread the given handler uses.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private long recordedMillis;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick left over after finish stops here.
            if (recorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // Checked before the level, so recording stops at the first tick at or past the limit:
            // about 60.0 to 60.1 s with 60.
            if (elapsed >= maxSeconds * 1000L) {
                // The file is kept; stopRecoding later returns its length.
                finish();
                handler.sendEmptyMessage(DUATION_60);
                return;
            }
            // Amplitude 0..32767 times 5 fits an int: 20000 * 5 / 32768 = 3, the fourth image.
            int level = Math.min(LEVEL_IMAGES.length - 1, recorder.getMaxAmplitude() * LEVEL_IMAGES.length / 32768);
            handler.sendMessage(Message.obtain(handler, VOLUME, LEVEL_IMAGES[Math.max(0, level)], 0));
            // Once per whole second: at elapsed 1050 ms, seconds becomes 1 and is sent as obj.
            if (elapsed / 1000 > seconds) {
                seconds = (int) (elapsed / 1000);
                handler.sendMessage(Message.obtain(handler, DUATION_TICK, seconds));
            }
            timer.postDelayed(this, 100);
        }
    };

    public ShortVoiceRecorder(Handler handler) {
        this(handler, MAX_SECONDS);
    }

    public ShortVoiceRecorder(Handler handler, int maxSeconds) {
        this.handler = handler;
        this.maxSeconds = maxSeconds;
    }

    /** Starts a new voice in the app's cache; throws when the microphone cannot be opened. */
    public void startRecoding(Context context) throws IOException {
        // A recording still running and its file are dropped first.
        discardRecording();
        File dir = new File(context.getCacheDir(), "voice");
        dir.mkdirs();
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            // Without a file, stopRecoding returns INVALID_FILE.
            file = null;
            throw e;
        }
        recorder = r;
        startTime = SystemClock.elapsedRealtime();
        recordedMillis = 0;
        seconds = 0;
        handler.sendEmptyMessage(START);
        handler.sendMessage(Message.obtain(handler, VOLUME, LEVEL_IMAGES[0], 0));
        // The first tick comes 100 ms after the start.
        timer.postDelayed(tick, 100);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Ends the voice: its length in whole seconds (at least 1); 0 when it was under a second
     * (SHORT_RECORD is sent and the file deleted); INVALID_FILE when nothing usable was written.
     */
    public int stopRecoding() {
        if (recorder != null) {
            // After a stop at the limit, recorder is already null and the length measured then is
            // kept.
            finish();
        }
        if (file == null) {
            return INVALID_FILE;
        }
        // Under 1000 ms: the level view gets arg2 50 before SHORT_RECORD.
        if (recordedMillis < MIN_MILLIS) {
            handler.sendMessage(Message.obtain(handler, VOLUME, LEVEL_IMAGES[0], 50));
            handler.sendEmptyMessage(SHORT_RECORD);
            deleteFile();
            return 0;
        }
        // An empty file, e.g. from a microphone that gave nothing, is deleted.
        if (!file.isFile() || file.length() == 0) {
            deleteFile();
            return INVALID_FILE;
        }
        // Whole seconds, rounded down: 2999 ms gives 2. The file is kept for upload.
        return (int) Math.max(1, recordedMillis / 1000);
    }

    /** Stops and deletes the voice. */
    public void discardRecording() {
        if (recorder != null) {
            finish();
        }
        deleteFile();
    }

    /** The recorded file's path, null when there is none. */
    public String getUploadPath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** The recorded file's name, unique enough to be the uploaded object's name. */
    public String getVoiceName() {
        return file == null ? null : file.getName();
    }

    private void finish() {
        timer.removeCallbacks(tick);
        // Capped at the limit: a stop at 60050 ms records 60000 with maxSeconds 60.
        recordedMillis = Math.min(maxSeconds * 1000L, SystemClock.elapsedRealtime() - startTime);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start throws: nothing was written
            recordedMillis = 0;
        }
        // Released whether stop threw or not.
        recorder.release();
        recorder = null;
    }

    private void deleteFile() {
        if (file != null) {
            // The result of delete is ignored; file is cleared either way.
            file.delete();
            file = null;
        }
    }
}
