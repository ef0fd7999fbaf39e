/*
 * Is implemented by every sender. Callers call init with a context and uid, may merge common
 * parameters, send maps through report, and may start timed delivery.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;

import java.util.Map;

public interface Reporter {
    void report(Map data);

    void start(Context context, int delay);

    void init(Context context, String uid);

    void addCommonParams(Map params);
}
