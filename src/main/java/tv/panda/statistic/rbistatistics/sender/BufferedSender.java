/*
 * Sends reports to TimerService as service type 3 with the shared uid. report tags each "buffer"
 * report with a running count, merges the common parameters and, if a ValueProvider is set, its
 * current value. SenderBase.report then sends the map at once.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

public class BufferedSender extends SenderBase implements Reporter {
    private static BufferedSender instance = new BufferedSender();
    private ValueProvider paramProvider;
    public static String TYPE_ONLINE = "online";
    public static String TYPE_BUFFER = "buffer";
    public static String TYPE_ACTION = "action";
    long lastSentTime = 0;
    long intervalMs = 60 * 1000;

    private int bufferCount = 0;
    private int onlineCount = 0;
    private Map extraData = new HashMap();

    @Override
    public void report(Map data) {
        // A missing type gives null, which fails the equals check, so only "buffer" reports are
        // counted. Example: the first two buffer reports get bc 1 and then 2; the counter lives
        // for the whole process and is never reset.
        String type = (String) data.get("type");
        if (TYPE_BUFFER.equals(type)) {
            data.put("bc", ++bufferCount);
        }
        // putAll overwrites any report entry that has the same key as a common parameter.
        data.putAll(commonParams);
        if (paramProvider != null) {
            data.put("strNum", paramProvider.get());
        }
        super.report(data);
    }

    public static BufferedSender getInstance() {
        return instance;
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            data.putAll(commonParams);
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 3);
            intent.putExtra("mData", (Serializable) data);
            // uid is the shared static value left by whichever sender's init ran last.
            intent.putExtra("Uid", uid);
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
        commonParams.putAll(params);
    }

    /**
     * Supplies the strNum value, read afresh on every report.
     */
    public interface ValueProvider {
        String get();
    }
}
