/*
 * report passes each map straight to doSend, and flush sends and then clears dataMap only when it
 * holds entries. Subclasses decide how doSend delivers the data.
 */
package tv.panda.statistic.rbistatistics.sender;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据发送方式基类
 */
public abstract class SenderBase {
    protected WeakReference<Context> contextRef;
    /**
     * This field is static, so every sender's init writes one shared value and the last caller
     * wins. Before any init, it is "0".
     */
    protected static String uid = "0";
    protected Boolean enabled = false;
    //数据暂存用Map
    protected Map dataMap = new HashMap();
    protected Map commonParams = new HashMap();

    public void report(Map data) {
        doSend(data);
    }

    public void flush(){
        if (dataMap.size() > 0) {
            doSend(dataMap);
            dataMap.clear();
        }
    }

    protected abstract void doSend(Map data);
}
