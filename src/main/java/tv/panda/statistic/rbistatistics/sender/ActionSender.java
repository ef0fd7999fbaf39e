/*
 * Forwards each report straight to TimerService as service type 5: SenderBase.report calls doSend
 * with no buffering. init must run first, because doSend drops data silently before it, or after
 * the weakly held context has been collected. start and addCommonParams do nothing here, so no
 * common parameters are merged.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class ActionSender extends SenderBase implements Reporter {
    private static ActionSender instance = new ActionSender();

    public static ActionSender getInstance() {
        return instance;
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 5);
            // The map must be Serializable at runtime, or this cast throws ClassCastException.
            intent.putExtra("mData", (Serializable) data);
            TimerService.startServiceSafely(contextRef.get(), intent);
        }
    }

    @Override
    public void start(Context context, int delay) {

    }

    @Override
    public void init(Context context, String uid) {
        // uid is the static field of SenderBase, so this call also changes the uid every other
        // sender uses.
        contextRef = new WeakReference<>(context);
        this.uid = uid;
    }

    @Override
    public void addCommonParams(Map params) {
    }
}
