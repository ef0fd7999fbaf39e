/*
 * Replays a remote key command on the activity in the foreground. The constructor finds the
 * running Application by reflection and registers a lifecycle tracker that keeps the resumed
 * activity in a shared static field. doCmd reads that field and posts a key down and a key up to
 * the main thread. When a direction key goes unconsumed, it moves focus itself. With no resumed
 * activity, the command is refused.
 */
package tv.panda.mob.controler.server.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.type.KeyEventType;
import tv.panda.mob.controler.server.CmdHandler;

/**
 * 按键指令：把该键的按下、抬起交给当前显示的 Activity，如同在电视上按下此键
 */
public class KeyCmdHandler extends CmdHandler<KeyEventType> {

    /**
     * Static, so all handler instances share one tracker per application.
     */
    private static Application sApp;
    /**
     * Volatile, so a read from another thread sees the activity most recently written by the
     * lifecycle callbacks.
     */
    private static volatile Activity sResumed;

    public KeyCmdHandler() {
        // Locking on the class means concurrent constructors register at most one tracker per
        // application; a new one is added only when the application differs from the recorded one.
        synchronized (KeyCmdHandler.class) {
            Application app = currentApplication();
            if (app != null && app != sApp) {
                sApp = app;
                // Cleared because nothing is known yet about the new application's activities; the
                // next resume fills it.
                sResumed = null;
                app.registerActivityLifecycleCallbacks(new Tracker());
            }
        }
    }

    @Override
    public boolean doCmd(ConnectionModel fromConnection, CmdModel<KeyEventType> cmd) {
        // Read once, so the posted task uses this activity even if another one resumes before it
        // runs.
        final Activity activity = sResumed;
        if (activity == null) {
            return false;
        }
        final int keyCode = cmd.getParams().getKeyCode();
        // Dispatch runs on the main looper because view and focus work belongs there; true is
        // returned as soon as the task is posted, not when the key is handled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Focus moves by hand only when the key-down dispatch reports the key as
                // unconsumed; key up is sent either way, so the pair stays balanced.
                if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
                    moveFocus(activity, keyCode);
                }
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            }
        });
        return true;
    }

    /**
     * 未被处理的方向键移动焦点
     */
    private static void moveFocus(Activity activity, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            default:
                // Keys other than the four directions get no focus fallback.
                return;
        }
        View focused = activity.getWindow().getDecorView().findFocus();
        // With no focused view, or no view found in that direction, focus stays where it is.
        View next = focused == null ? null : focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    private static Application currentApplication() {
        try {
            // Reads the framework's current application through the ActivityThread class by
            // reflection. Any failure returns null; if no earlier call succeeded, no tracker
            // exists and doCmd returns false.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            sResumed = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the recorded activity can clear the field, so a late pause of an older activity
            // does not wipe a newer one that has already resumed.
            if (sResumed == activity) {
                sResumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
