/*
 * Robolectric tests check ShortVoiceRecorder's messages to a main-looper Handler and the value
 * that stopRecoding returns. Three cases are covered: a recording under a second, one that runs
 * into the 60 s limit and stops by itself, and one whose file was never written. Each message is
 * logged as a string, and time advances only through run(), which idles the main looper.
 */
package com.ks.kaishustory.shortvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Too short and maximum length, as the comment screens rely on. MediaRecorder writes no file here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVoiceRecorderTest {

    private final List<String> msgs = new ArrayList<>();
    private ShortVoiceRecorder recorder;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        recorder = new ShortVoiceRecorder(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An entry is the message's what, then "/arg2" for VOLUME messages, then ":obj"
                // when obj is set. So "10/50" can only come from a VOLUME message, and "8:59" is
                // what 8 carrying 59.
                msgs.add(msg.what + (msg.what == ShortVoiceRecorder.VOLUME ? "/" + msg.arg2 : "") + (msg.obj != null ? ":" + msg.obj : ""));
            }
        });
    }

    private void run(long millis) {
        // Idling the main looper for the given time fires the recorder's delayed messages as if
        // that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void underASecond_isTooShortAndDeleted() throws Exception {
        recorder.startRecoding(app);
        run(500);
        // The path is read before stopping because stopping a recording this short deletes the
        // file, which the last assertion checks.
        File file = new File(recorder.getUploadPath());
        assertEquals(0, recorder.stopRecoding());
        // Idling with zero delay delivers the messages that stopRecoding posted, among them "3".
        run(0);
        assertEquals("1", msgs.get(0));
        assertTrue(msgs.toString(), msgs.contains("10/50"));
        assertTrue(msgs.contains("3"));
        assertFalse(file.exists());
    }

    @Test
    public void sixtySeconds_stopsByItself_andKeepsTheVoice() throws Exception {
        recorder.startRecoding(app);
        // Running 61 s passes the 60 s limit, so the recorder stops itself, and "7" is the last
        // message it sends.
        run(61000);
        assertFalse(recorder.isRecording());
        assertTrue(msgs.contains("8:59"));
        assertEquals("7", msgs.get(msgs.size() - 1));
        // Bytes are written to the path so that the file exists with content, and stopRecoding
        // then reports the 60 seconds recorded.
        try (FileOutputStream out = new FileOutputStream(recorder.getUploadPath())) {
            out.write(new byte[64]);
        }
        assertEquals(60, recorder.stopRecoding());
    }

    @Test
    public void noFileWritten_isInvalid() throws Exception {
        recorder.startRecoding(app);
        // At 2.5 s the recording is long enough, but no file was written, so stopRecoding returns
        // INVALID_FILE and the upload path is cleared.
        run(2500);
        assertEquals(ShortVoiceRecorder.INVALID_FILE, recorder.stopRecoding());
        assertEquals(null, recorder.getUploadPath());
    }
}
