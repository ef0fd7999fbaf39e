/*
 * Backend contract that DanmuSender forwards to: send connects with the given parameters and
 * callback, release tears down, and getName reports hosts.
 */
package tv.panda.dm.logic.sender;

import android.content.Context;

public interface SenderDelegate {

    public void release();

    public boolean send(Context context, String rid, String appid, String[] hosts, String ts,
                        String sign, String authType, String platform, String appVersion, String pdft,
                        String network, boolean quickRetry, SendCallback listener);

    public String getName();

}
