/*
 * Sends each report at once to TimerService as service type 4. addCommonParams here does nothing,
 * so the commonParams merged in doSend stay empty for this instance. Unlike the other senders, the
 * Uid extra is taken from the report's own "uid" entry rather than from the shared uid field.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

import tv.panda.statistic.rbistatistics.service.TimerService;

/**
 * 默认方式， 直接发送
 */
public class DefaultSender extends SenderBase implements Reporter {
    private static final DefaultSender instance = new DefaultSender();

    public static DefaultSender getInstance() {
        return instance;
    }

    @Override
    protected void doSend(Map data) {
        if (contextRef != null && contextRef.get() != null) {
            data.putAll(commonParams);
            Intent intent = new Intent(contextRef.get(), TimerService.class);
            intent.putExtra("ServiceType", 4);
            intent.putExtra("mData", (Serializable) data);
            // A missing "uid" entry gives a null extra. A non-String value, such as an Integer,
            // makes this cast throw ClassCastException.
            intent.putExtra("Uid", (String) data.get("uid"));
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
