/*
 * Sends maps to TimerService as service type 1. The Uid extra is read from the map's "Uid" entry.
 * report comes from SenderBase and sends at once. flush sends the buffered dataMap only when it is
 * non-empty, and then clears it. flushRunnable either flushes or, when running is set, removes its
 * own pending posts and clears both running and enabled.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

/**
 * Heartbeat策略
 */
public class HeartbeatSender extends SenderBase implements Reporter {
    private static HeartbeatSender instance = new HeartbeatSender();
    /**
     * Handler() binds to the Looper of the thread that first loads this class, which creates the
     * static instance. Loading it on a thread without a Looper throws RuntimeException.
     */
    protected final Handler handler = new Handler();
    private boolean running = false;

    /**
     * removeCallbacks(this) drops any pending posts of this same runnable, so a repeating post
     * chain stops here instead of flushing again.
     */
    protected final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                handler.removeCallbacks(this);
                running = false;
                enabled = false;
            } else {
                flush();
            }
        }
    };

    public static HeartbeatSender getInstance() {
        return instance;
    }

    @Override
    public void start(Context context, int delay) {
    }

    @Override
    public void init(Context context, String uid) {
        contextRef = new WeakReference<>(context);
        this.uid = uid;
    }

    @Override
    public void addCommonParams(Map params) {
        commonParams.putAll(params);
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 1);
            intent.putExtra("mData", (Serializable) data);
            // The key is "Uid" with a capital U, unlike the "uid" key DefaultSender reads.
            intent.putExtra("Uid", (String) data.get("Uid"));
            TimerService.startServiceSafely(contextRef.get(), intent);
        }
    }
}
