/*
 * Tracks whether any activity of the app is started and tells registered listeners when the app
 * moves between foreground and background. The constructor registers itself with the Application,
 * so counting starts immediately, and a listener added later misses transitions that were already
 * reported. The count rises in onActivityStarted and falls in onActivityStopped; only the 0→1 and
 * 1→0 edges fire callbacks.
 */
package com.pridatra.videolivetv.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground(Activity activity);
        void onBackground(Activity activity);
    }

    /**
     * Starts as true because no activity has been started yet.
     */
    private boolean background = true;
    private long lastStopTime = 0;
    /**
     * Switching between activities keeps this above zero. For example, A started (1), B started
     * (2), A stopped (1) fires no background event.
     */
    private int startedCount;
    /**
     * Copy-on-write lets listeners be added while a notification loop is iterating, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

    public AppLifecycleMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;
        if (startedCount == 1) {
            // detect run foreground from background
            background = false;
            // activity will switch to foreground
            for (ForegroundListener listener : listeners) {
                // Each listener is isolated, so one that throws does not stop the others from
                // hearing the change.
                try {
                    listener.onForeground(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startedCount;
        if (startedCount == 0) {
            // Wall-clock milliseconds at which the app last went to the background.
            lastStopTime = System.currentTimeMillis();
            background = true;
            // application will switch to background
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onBackground(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
}
