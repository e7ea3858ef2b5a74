package com.ks.kaishustory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ks.kaishustory.pages.DeviceMedia;
import com.ks.kaishustory.request.HttpRequestHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.robot.RobotDeviceStandIn;

/**
 * The start (README "Start"): the app as Android starts it, hosted by Robolectric, driven by
 * commands read one a line. Robolectric makes the application from the manifest (the tests'
 * TestKaishuApplication: the backend stand-in on this machine, the server setting pointed at it,
 * Fresco's loader in test mode), then this starts the launcher activity and follows every activity
 * the app starts. After each command it prints the current activity and its visible views.
 * <p>
 * Commands: click &lt;id-name|text&gt;, type &lt;id-name&gt; &lt;text&gt;, enter &lt;id-name&gt; (the
 * keyboard's action key), back, swipeback (a drag from the left edge), tab &lt;n&gt;, screenoff (the system's broadcast), open &lt;Activity&gt;
 * [extra=value ...], shot &lt;file.png&gt;, wait &lt;ms&gt;, push &lt;message&gt; (the push server
 * stand-in sends it), quit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    /** Runs the session below as Robolectric's one "test", reading standard input. */
    public static void main(String[] args) {
        // Running through JUnit lets Robolectric's runner build the application and its
        // environment before session starts.
        Result result = new JUnitCore().run(Request.method(StartDriver.class, "session"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status tells a caller whether the session threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * On a phone's screen (Robolectric's default, 320 x 470 dp, is shorter than the player's page),
     * with a phone's audio output.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp", shadows = RealTimeAudioTrack.class)
    public void session() throws Exception {
        phone();
        new Driver(System.out).run(new InputStreamReader(System.in, "UTF-8"));
    }

    /**
     * What the phone has beside the app: a few pictures and a video in its media store, a wifi
     * network, and on it the robot (its device stand-in, where the app's discovery looks).
     */
    private static void phone() throws Exception {
        DeviceMedia.photo("Camera", "IMG_0001.png", Color.RED);
        DeviceMedia.photo("Camera", "IMG_0002.png", Color.GREEN);
        DeviceMedia.photo("Download", "IMG_0003.png", Color.BLUE);
        DeviceMedia.video("VID_0001.mp4", 4096, 4096, 5000);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network lets the app's network checks pass.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RobotDeviceStandIn robot = new RobotDeviceStandIn("robot-1", "client-1");
        com.baidu.duer.smartmate.Config.setDiscoveryAddress(robot.getHost(), robot.getDiscoveryPort());
        // Robolectric's media player plays only sources it is told of: each one lasts as its sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                soundMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    /** A WAV's length (its data at its byte rate), read from the address or file; else a second. */
    private static int soundMillis(String source) {
        try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            // Only a full header that begins with the expected tag is read as a length. A short or
            // other file falls through to a second.
            if (header.limit() == 44 && header.getInt(0) == 0x46464952) {
                // Byte rate is read at 28 and data size at 40, as in the canonical 44-byte header.
                // The long multiply keeps data sizes past about 2 MB from overflowing int. 176400
                // data bytes at 88200 bytes a second give 2000 ms.
                return (int) (header.getInt(40) * 1000L / header.getInt(28));
            }
        } catch (IOException e) {
            // not a file or address this machine reads
        }
        return 1000;
    }

    /**
     * The start's audio output: sound plays in real time, as on a phone (Robolectric's audio track
     * takes all of it at once, so a story would end as soon as it began). The head moves with the
     * clock from play() on, except while paused; half a second is taken ahead of it.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private boolean started;
        private long playedNanos;
        private long movingSince = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            // This is the only place started is set, so until play() the head does not move.
            started = true;
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            // A flush drops what was played, so the head counts again from zero.
            playedNanos = 0;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = System.nanoTime();
            if (movingSince >= 0) {
                // Time since the last call counts only if the track was moving then. Each call
                // restarts the measure, so a pause stops the head from the next call on.
                playedNanos += now - movingSince;
            }
            // -1 means not moving: before play() or while paused.
            movingSince = started && track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED ? now : -1;
            // The head never runs ahead of what was written, because Robolectric's own position
            // caps it. At 44100 Hz, two seconds of running time give frame 88200.
            return (int) Math.min(super.getPlaybackHeadPosition(), playedNanos * track.getSampleRate() / 1000000000L);
        }

        @Implementation
        @Override
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            // More than half a second of frames written ahead of the head (22050 at 44100 Hz)
            // counts as a full buffer. Writing 0 bytes makes the player wait, as a device's buffer
            // would. This call also advances the clock.
            boolean full = super.getPlaybackHeadPosition() - getPlaybackHeadPosition() > track.getSampleRate() / 2;
            return full ? 0 : super.native_write_native_bytes(data, position, size, format, blocking);
        }
    }

    /** The command loop; tests use it with their own input. */
    public static class Driver {
        private final PrintStream out;
        private final Application app = RuntimeEnvironment.getApplication();
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private int toastsPrinted;
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private int startIds = 1;

        public Driver(PrintStream out) {
            this.out = out;
        }

        public void run(Reader input) throws Exception {
            out.println("app: " + app.getClass().getSimpleName() + ", server " + HttpRequestHelper.getHost());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                out.println("no launcher activity in the manifest");
            } else {
                // The launch comes from the application context, outside any activity, which
                // Android accepts only with a new task.
                app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            settle(500);
            print();
            BufferedReader in = new BufferedReader(input);
            String line;
            // End of input ends the session as quit does.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    command(line);
                } catch (Exception e) {
                    out.println("error: " + e);
                }
                settle(300);
                print();
            }
        }

        private void command(String line) throws Exception {
            // The split stops at three words, so type keeps the spaces in its text.
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "click":
                    // The key is everything after "click ", so texts with spaces work. A bare
                    // click throws and is printed.
                    click(reach(line.substring(6).trim()));
                    break;
                case "type":
                    EditText edit = (EditText) find(w[1], true);
                    edit.requestFocus();
                    // With no text the field is cleared.
                    edit.setText(w.length > 2 ? w[2] : "");
                    break;
                case "enter":
                    TextView field = (TextView) find(w[1], true);
                    int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    // A field with no action set gets Done.
                    field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                    break;
                case "screenoff":
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    break;
                case "back":
                    back();
                    break;
                case "swipeback":
                    // a drag from the left edge across the screen, as a user swipes a page away
                    View window = root();
                    float y = window.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
                    for (int i = 1; i <= 10; i++) {
                        // Ten moves of 7% of the width come 20 ms apart from 2 px in, and the lift
                        // is at 70% after 220 ms. On a 360-wide window the drag runs from 2 to
                        // 254.
                        window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 2 + window.getWidth() * 0.07f * i, y, 0));
                    }
                    window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 2 + window.getWidth() * 0.7f, y, 0));
                    break;
                case "tab":
                    View bar = first(root(), BottomNavigationBar.class);
                    if (bar == null) {
                        throw new IllegalStateException("no tab bar here");
                    }
                    ViewGroup items = (ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
                    // n counts from 0 in the bar's item order; a number out of range throws and is
                    // printed.
                    items.getChildAt(Integer.parseInt(w[1])).performClick();
                    break;
                case "open":
                    open(line.substring(5).trim().split("\\s+"));
                    break;
                case "shot":
                    shot(w[1]);
                    break;
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "push":
                    // from the server's side: the device gets it with its next heartbeat
                    out.println("push: queued for " + TestKaishuApplication.pushServer().send(line.substring(4).trim()) + " device(s)");
                    break;
                default:
                    out.println("commands: click <id-name|text>, type <id-name> <text>, enter <id-name>, back, swipeback, tab <n>, "
                            + "screenoff, open <Activity> [extra=value ...], shot <file.png>, wait <ms>, push <message>, quit");
            }
        }

        // ---- the activities

        private Activity current() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /**
         * Runs the main looper for about ms (its clock along with the real one, so answers arrive),
         * drawing the window each frame as a device does (scrolls and animations advance in draw).
         */
        public void settle(long ms) throws InterruptedException {
            long last = System.currentTimeMillis();
            long end = last + ms;
            do {
                follow();
                // Each frame sleeps 20 ms, then idles the looper by the real time passed, so its
                // clock keeps pace with the wall clock. The do loop runs one frame even for 0 ms.
                Thread.sleep(20);
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                Activity activity = current();
                View window = activity == null ? null : activity.getWindow().getDecorView();
                // A window not laid out yet has no size, and a bitmap of zero width or height
                // cannot be made.
                if (window != null && window.getWidth() > 0 && window.getHeight() > 0) {
                    window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            } while (System.currentTimeMillis() < end);
            // This picks up what the last frame started, so the print that follows shows it.
            follow();
        }

        /** Creates each activity the app started and drops each that finished; runs the services it started. */
        private void follow() {
            boolean changed = true;
            // The loop repeats until a pass changes nothing, since starting or popping a page can
            // start others. Services go before activities in each pass. Only the top is checked
            // for finishing, so a finished page further down stays until it reaches the top.
            while (changed) {
                changed = false;
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    startService(service);
                    changed = true;
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    launch(next);
                    changed = true;
                }
                Activity top = current();
                if (top != null && top.isFinishing()) {
                    pop();
                    changed = true;
                }
            }
        }

        /** The system's permission prompt over the current activity, answered as a user who allows what the manifest asks. */
        private void allow() {
            Activity top = current();
            ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
            // Entries left at 0 are PERMISSION_GRANTED; only permissions the manifest does not
            // declare are denied.
            int[] results = new int[asked.requestedPermissions.length];
            try {
                List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
                for (int i = 0; i < results.length; i++) {
                    if (declared.contains(asked.requestedPermissions[i])) {
                        shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
                    } else {
                        results[i] = PackageManager.PERMISSION_DENIED;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }

        private void launch(Intent intent) {
            // A permission request is the system's prompt, not a page of the app, and it is
            // answered at once.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow();
                return;
            }
            // Only what resolves in this package can start; other intents are printed and dropped.
            ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
            if (info == null) {
                out.println("started " + intent + ": no activity here for it");
                return;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(info.name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                out.println("started " + info.name + ": not in the build");
                return;
            }
            for (int i = 0; i < stack.size(); i++) {
                // CLEAR_TOP or singleTask brings back the lowest entry of the same class.
                // Everything above it is finished and popped, and it gets the intent through
                // onNewIntent.
                boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
                if (stack.get(i).get().getClass() == cls && clearTop) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).get().finish();
                        pop();
                    }
                    stack.get(i).pause().newIntent(intent).resume();
                    return;
                }
            }
            // This follows Android's order: the old page pauses, the new one is created through
            // resume, then the old one stops.
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) {
                previous.pause();
            }
            try {
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (RuntimeException e) {
                // A page that throws while starting is left out of the stack, and the one below
                // resumes.
                out.println(cls.getSimpleName() + " failed to start: " + e);
                if (previous != null) {
                    previous.resume();
                }
                return;
            }
            if (previous != null) {
                previous.stop();
            }
        }

        /** As Android: the service is created on its first start, and each start is given to onStartCommand. */
        private void startService(Intent intent) {
            // The key is the class name, so there is one instance per service class however often
            // it is started.
            ServiceController<? extends Service> running = services.get(intent.getComponent().getClassName());
            try {
                if (running == null) {
                    Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    running = Robolectric.buildService(cls, intent).create();
                    services.put(intent.getComponent().getClassName(), running);
                }
                // Start ids count from 1 across all services, and flags are always 0.
                running.withIntent(intent).startCommand(0, startIds++);
            } catch (ClassNotFoundException | RuntimeException e) {
                out.println("service " + intent.getComponent().getShortClassName() + " failed to start: " + e);
            }
        }

        /** The finished top activity goes; the one below gets its result and comes back. */
        private void pop() {
            // The top is removed first, so the result goes to the page now on top.
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            Activity done = top.get();
            top.pause();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                try {
                    // This throws when the finished page was not started for a result, and then
                    // there is nothing to deliver.
                    shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
                // This follows Android's order: the finished page pauses, the one below restarts
                // and resumes, and only then is the finished one stopped and destroyed.
                below.restart().resume();
            }
            top.stop().destroy();
        }

        private void open(String[] args) {
            Intent intent = null;
            try {
                for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                    // This matches a full class name or its simple name; if several match, the
                    // last listed wins.
                    if (a.name.equals(args[0]) || a.name.endsWith("." + args[0])) {
                        intent = new Intent().setClassName(app, a.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (intent == null) {
                throw new IllegalArgumentException("no activity " + args[0] + " in the manifest");
            }
            for (int i = 1; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                String v = kv.length > 1 ? kv[1] : "";
                // Extra types: "12" is an int, "12L" a long, true/false a boolean, anything else a
                // string. A key with no "=" gets "". An int past int's range throws and is printed
                // as an error.
                if (v.matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(v));
                } else if (v.matches("-?\\d+L")) {
                    intent.putExtra(kv[0], Long.parseLong(v.substring(0, v.length() - 1)));
                } else if (v.equals("true") || v.equals("false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(v));
                } else {
                    intent.putExtra(kv[0], v);
                }
            }
            Activity from = current();
            if (from != null) {
                // Starting from the current page needs no new task; with no page, the start comes
                // from the application as at launch.
                from.startActivity(intent);
            } else {
                app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        // ---- the views

        /** The current window: a popup window's, else a showing dialog's, else the activity's. */
        private View root() {
            PopupWindow popup = popup();
            if (popup != null) {
                return popup.getContentView().getRootView();
            }
            Dialog dialog = dialog();
            if (dialog != null) {
                return dialog.getWindow().getDecorView();
            }
            Activity activity = current();
            return activity == null ? null : activity.getWindow().getDecorView();
        }

        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The newest shown dialog is checked first, and one owned by another activity is left
            // out.
            for (int i = shown.size() - 1; i >= 0; i--) {
                Activity owner = shown.get(i).getOwnerActivity();
                if (shown.get(i).isShowing() && (owner == null || owner == current())) {
                    return shown.get(i);
                }
            }
            return null;
        }

        /** The popup window (a menu, a picker) showing over the current activity. */
        private PopupWindow popup() {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup == null || !popup.isShowing()) {
                return null;
            }
            Context owner = popup.getContentView().getContext();
            // The popup's context may wrap the activity, so it is unwrapped until the activity is
            // reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only the latest popup is looked at, and only if it belongs to the current activity.
            return owner == current() ? popup : null;
        }

        private void back() {
            Dialog dialog = dialog();
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            // A popup that is not focusable gets no keys, so back passes to the dialog or the page
            // beneath.
            if (popup() != null && popup().isFocusable()) {
                popup().dismiss();
            } else if (dialog != null) {
                dialog.dispatchKeyEvent(down);
                dialog.dispatchKeyEvent(up);
            } else if (current() != null) {
                current().dispatchKeyEvent(down);
                current().dispatchKeyEvent(up);
            }
        }

        /**
         * A tap: a click of a clickable view (none when it is disabled: it takes the tap and does
         * nothing), else a touch at its centre (which its parents and lists get).
         */
        private void click(View view) {
            if (view.isClickable()) {
                // A disabled clickable view takes the tap and does nothing; it is not passed to
                // its parents.
                if (view.isEnabled()) {
                    view.performClick();
                }
                return;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View root = view.getRootView();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Down and up come 50 ms apart at the same point, well short of a long press. The
            // coordinates are in the window, dispatched from its root.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /** The first visible view with this id name, else (unless byId) this text, else text containing it. */
        private View find(String key, boolean byId) {
            View found = lookup(key, byId);
            if (found == null) {
                throw new IllegalArgumentException("no visible " + key);
            }
            return found;
        }

        private View lookup(String key, boolean byId) {
            List<View> views = new ArrayList<>();
            visible(root(), views);
            // There are three passes over the same views: id name, exact text, then text
            // containing the key. byId stops after the first pass. Parents come before their
            // children.
            for (int pass = 0; pass < (byId ? 1 : 3); pass++) {
                for (View v : views) {
                    String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                    if (pass == 0 ? key.equals(idName(v)) : pass == 1 ? key.equals(text) : text.contains(key)) {
                        return v;
                    }
                }
            }
            return null;
        }

        /**
         * The view to tap: a visible one that nothing covers, else one that swipes bring into view
         * (down the page, then up), as a user scrolls a row out from under the play bar.
         */
        private View reach(String key) throws InterruptedException {
            int direction = 1;
            // There are at most 60 tries. A found view under the play bar is swiped out from under
            // it, unless nothing moves. A missing one is sought down the page until nothing moves,
            // then up, and after that find reports it missing.
            for (int swipes = 0; swipes < 60; swipes++) {
                View found = lookup(key, false);
                if (found != null) {
                    if (!covered(found) || !swipe(1)) {
                        return found;
                    }
                    continue;
                }
                if (!swipe(direction)) {
                    if (direction < 0) {
                        break;
                    }
                    direction = -1;
                }
            }
            return find(key, false);
        }

        /** Whether the play bar (drawn over the page's content), not holding this view, lies over its centre. */
        private boolean covered(View view) {
            // The play bar is taken as the parent of its name view; without that view nothing is
            // covered.
            View name = view.getRootView().findViewById(R.id.ks_play_bar_name);
            View bar = name == null ? null : (View) name.getParent();
            Rect at = new Rect();
            Rect over = new Rect();
            // A view inside the bar is never covered by it. The test is whether the centre of the
            // view's visible part lies in the bar.
            return bar != null && bar.isShown() && !isAncestor(bar, view) && view.getGlobalVisibleRect(at)
                    && bar.getGlobalVisibleRect(over) && over.contains(at.centerX(), at.centerY());
        }

        private static boolean isAncestor(View v, View of) {
            for (Object p = of.getParent(); p instanceof View; p = ((View) p).getParent()) {
                if (p == v) {
                    return true;
                }
            }
            return false;
        }

        /** A user's swipe: each visible list or scroll view that can move this way moves by most of its height. */
        private boolean swipe(int direction) throws InterruptedException {
            List<View> views = new ArrayList<>();
            visible(root(), views);
            boolean moved = false;
            for (View v : views) {
                if (v.canScrollVertically(direction)) {
                    // The step is three quarters of the height, so the rows before and after
                    // overlap. A list's rows move only through scrollListBy.
                    int by = direction * v.getHeight() * 3 / 4;
                    if (v instanceof AbsListView) {
                        ((AbsListView) v).scrollListBy(by);
                    } else {
                        v.scrollBy(0, by);
                    }
                    moved = true;
                }
            }
            if (moved) {
                // This lets the moved rows lay out before they are looked up again.
                settle(100);
            }
            return moved;
        }

        private static void visible(View v, List<View> into) {
            // A hidden, transparent or fully off-screen view is dropped with all its children.
            if (v == null || !v.isShown() || v.getAlpha() == 0f || !v.getGlobalVisibleRect(new Rect())) {
                return;
            }
            into.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    visible(((ViewGroup) v).getChildAt(i), into);
                }
            }
        }

        /**
         * The search is depth-first over all views, shown or not.
         */
        private static View first(View v, Class<?> type) {
            if (type.isInstance(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = first(((ViewGroup) v).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static String idName(View v) {
            // A view without an id, or whose id is not a resource entry (as a generated one), has
            // no name.
            if (v.getId() <= 0) {
                return null;
            }
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * The current activity, then a line per visible view: texts, and the other views that have
         * an id name (of the layouts only those that take taps).
         */
        public void print() {
            List<Toast> toasts = shadowOf(app).getShownToasts();
            // toastsPrinted keeps each toast to one print.
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
            }
            Activity activity = current();
            out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName())
                    + (dialog() != null ? " + " + dialog().getClass().getSimpleName() : "")
                    + (popup() != null ? " + " + popup().getClass().getSimpleName() : ""));
            List<View> views = new ArrayList<>();
            visible(root(), views);
            for (View v : views) {
                String id = idName(v);
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
                    text = "[" + ((EditText) v).getHint() + "]";
                }
                // Texts show when they have an id or text. Other views show only with an id, and
                // layouts only when they take taps.
                boolean shows = v instanceof TextView ? id != null || !text.isEmpty()
                        : id != null && (!(v instanceof ViewGroup) || v.isClickable());
                if (shows) {
                    out.println("  " + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                            + (text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\""));
                }
            }
        }

        private void shot(String file) throws Exception {
            // Only native graphics draws pixels; in other modes a message says why no file was
            // written.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                out.println("shot: not drawn; Robolectric's graphics mode here is "
                        + ConfigurationRegistry.get(GraphicsMode.Mode.class) + " (native graphics draw; "
                        + System.getProperty("os.name") + "/" + System.getProperty("os.arch") + ")");
                return;
            }
            View root = root();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream f = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            out.println("shot: " + file);
        }
    }
}
