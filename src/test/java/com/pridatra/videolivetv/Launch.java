/*
 * Drives the app inside one Robolectric test and keeps its own stack of activity controllers in
 * place of the system's task. start pauses the current top and pushes the new activity. settle
 * runs the main looper, launches any activities and services the app asked for, and pops
 * activities that are finishing. key, text steps and show all act on the window in front: the
 * latest dialog if it is showing, and otherwise the top activity. The stub's address goes into
 * system properties before the test runs, so the app's requests reach it.
 */
package com.pridatra.videolivetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pridatra.videolivetv.activities.EntryActivity;
import com.pridatra.videolivetv.activities.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;

/**
 * The app's host: starts the stub server, starts the app as Android would (launcher intent, or EntryActivity with
 * -Dcmd/-Dsrc/-Droom), applies -Dsteps (key names, text:chars, wait:ms) and after each prints the top activity,
 * its visible texts in screen order (focused marked *) and writes a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class Launch {
    private static StubServer stub;
    /**
     * The last element is the foreground activity, and settle never pops the bottom one.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Counts screenshots, which gives each PNG file its number.
     */
    private int shot;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        // Sets the videolivetv.broadcast system property to the loopback address.
        System.setProperty("videolivetv.broadcast", "127.0.0.1");
    }

    @Test
    public void run() throws Exception {
        // Leaves touch mode so views can hold focus as they do under a remote's arrow keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // With -Dcmd set, EntryActivity is started and src defaults to "launcher".
        // Boolean.getBoolean reads the roomOnly system property.
        if (System.getProperty("cmd") != null) {
            intent = new Intent(app, EntryActivity.class)
                    .putExtra(EntryActivity.PANDATV_CMD, System.getProperty("cmd"))
                    .putExtra(EntryActivity.PANDATV_SRC, System.getProperty("src", "launcher"))
                    .putExtra(EntryActivity.PANDATV_ROOM_ID, System.getProperty("room"))
                    .putExtra(EntryActivity.PANDATV_ROOM_ONLY, Boolean.getBoolean("roomOnly"));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        }
        start(intent);
        settle(1000);
        show("start");
        // Steps are separated by commas. With no steps the split gives one empty string, which the
        // next check skips. For example, -Dsteps=DPAD_DOWN,ENTER,wait:2000 moves down, presses
        // enter, then settles for two seconds.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("wait:")) {
                settle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("text:")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Typed text goes only to an EditText that holds focus in the front window.
                // Otherwise it is dropped.
                View focused = (dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow()).getDecorView().findFocus();
                if (focused instanceof EditText) {
                    ((EditText) focused).append(step.substring(5));
                }
                settle(300);
            } else {
                // A step such as DPAD_DOWN becomes the name KEYCODE_DPAD_DOWN.
                key(KeyEvent.keyCodeFromString("KEYCODE_" + step));
                settle(1000);
            }
            show(step);
        }
        // The stub is stopped here at the end of run.
        stub.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // Pauses the current top before the new activity comes to the front.
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void key(int code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow();
        long now = SystemClock.uptimeMillis();
        // Sends the down and up events through the window's callback, which reaches the activity
        // or dialog and its views.
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        // Arrow keys map to focus directions. Any other key gives 0, which skips the focus move
        // below.
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = window.getDecorView().findFocus();
        // When nothing consumed the arrow key, moves focus to the next view in that direction the
        // way the framework's default arrow handling would.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /** Runs what Android would run for the app for about the given time: the main looper, started activities and services, finished activities. */
    private void settle(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loop keeps going past the end time while a round still started activities, so a
        // chain of launches is followed through.
        long end = System.currentTimeMillis() + millis;
        boolean busy;
        do {
            // Advances the looper clock by 100 ms each round, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Each intent is inserted at the front, which reverses the order
                // getNextStartedActivity returned them in before they are started.
                started.add(0, next);
            }
            for (Intent next : started) {
                start(next);
            }
            busy = !started.isEmpty();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // Creates each requested service and delivers one start command with flags 0 and
                // start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // Pops finishing activities until only one is left. It stops the popped one and gives
            // its result code and intent to the activity below, then resumes that activity. If two
            // stacked activities both finish, both are popped in the same round.
            while (stack.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                ShadowActivity finished = shadowOf(done.get());
                done.pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                shadowOf(below.get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                below.resume();
            }
            // Gives background threads, such as requests to the stub, time to finish between
            // rounds.
            Thread.sleep(50);
        } while (busy || System.currentTimeMillis() < end);
    }

    private void show(String label) throws Exception {
        Activity activity = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        View root = inDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        // The header line has the label and the activity, then the dialog's class if one is
        // showing, then "(finished)" when the activity is finishing, then its title.
        StringBuilder out = new StringBuilder("== " + label + ": " + activity.getClass().getSimpleName()
                + (inDialog ? " + " + dialog.getClass().getSimpleName() : "") + (activity.isFinishing() ? " (finished)" : "")
                + " \"" + activity.getTitle() + "\"\n");
        View focused = root.findFocus();
        for (TextView text : texts) {
            out.append(within(text, focused) ? "  * " : "    ").append(text.getText()).append('\n');
        }
        // A focused view that is not a TextView is reported by its resource entry name, or by its
        // class name when it has no id.
        if (focused != null && !(focused instanceof TextView)) {
            out.append("  * focused: ").append(focused.getId() > 0 ? activity.getResources().getResourceEntryName(focused.getId())
                    : focused.getClass().getSimpleName()).append('\n');
        }
        System.out.print(out);
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file name is a two-digit counter plus the label with other characters turned into
        // underscores. For example, the step wait:500 taken third becomes 02-wait_500.png.
        try (FileOutputStream png = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shot++, label.replaceAll("[^A-Za-z0-9_]", "_"))))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * True when the view or any of its ancestors is the focused view. The walk ends where the
     * parent is no longer a View.
     */
    private static boolean within(View view, View focused) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == focused) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<TextView> texts) {
        // Skips subtrees that are hidden or have no visible area on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // Insertion sort: steps back from the end past every text that the new view comes
            // before, so the list stays in screen order.
            int i = texts.size();
            while (i > 0 && before(at, texts.get(i - 1))) {
                i--;
            }
            texts.add(i, (TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean before(int[] at, View other) {
        int[] o = new int[2];
        other.getLocationOnScreen(o);
        // Orders top to bottom, and left to right on the same row. A view at (10, 200) comes
        // before one at (50, 200).
        return at[1] < o[1] || (at[1] == o[1] && at[0] < o[0]);
    }
}
