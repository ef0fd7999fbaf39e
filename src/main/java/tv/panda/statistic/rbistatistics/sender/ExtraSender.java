/*
 * Sends each report at once to TimerService as service type 6, with no Uid extra and no merged
 * common parameters. Reports are dropped silently before init or after the weakly held context has
 * been collected.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class ExtraSender extends SenderBase implements Reporter {
    private static ExtraSender instance = new ExtraSender();

    public static ExtraSender getInstance() {
        return instance;
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 6);
            intent.putExtra("mData", (Serializable) data);
            TimerService.startServiceSafely(contextRef.get(), intent);
        }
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
    }
}
