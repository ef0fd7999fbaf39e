/*
 * Sends maps to TimerService as service type 2 with the shared uid. report sends at once through
 * SenderBase. start launches the TimerService timer only on its first call. flushTask sends and
 * clears the buffered dataMap when run.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

/**
 * Time策略
 */
public class TimedSender extends SenderBase implements Reporter {
    private static TimedSender instance = new TimedSender();

    /**
     * started is never reset, so every later start call is ignored.
     */
    private boolean started = false;

    protected final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    @Override
    public void report(Map data) {
        super.report(data);
    }


    @Override
    public void start(Context context, int delay) {
        // Example: start(ctx, 30) followed by start(ctx, 60) starts one timer with delay 30, and
        // the second call does nothing.
        if (!started) {
            started = true;
            TimerService.startTimerService(context, delay);
        }
    }

    @Override
    public void init(Context context, String uid) {
        contextRef = new WeakReference<>(context);
        // Writes the static uid shared by all senders, not a field of this instance.
        this.uid = uid;
    }

    @Override
    public void addCommonParams(Map params) {
        commonParams.putAll(params);
    }

    public static TimedSender getInstance() {
        return instance;
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 2);
            intent.putExtra("mData", (Serializable) data);
            intent.putExtra("Uid", uid);
            TimerService.startServiceSafely(contextRef.get(), intent);
        }
    }
}
