/*
 * Adapts RivenClient to SenderDelegate: send initializes the client and then starts it, and
 * release stops it.
 */
package tv.panda.dm.logic.sender;

import android.content.Context;

import tv.panda.dm.riven.RivenClient;

public class RivenDanmuSender implements SenderDelegate {

    private SendCallback listener = null;
    private RivenClient sender = new RivenClient();

    public RivenDanmuSender() {
    }

    @Override
    public void release() {
        sender.stop();
    }

    @Override
    public boolean send(Context context, String rid, String appid, String[] hosts, String ts,
                        String sign, String authType, String platform, String appVersion, String pdft,
                        String network, boolean quickRetry, SendCallback listener) {
        this.listener = listener;
        int result = sender.initialize(rid, appid, hosts, sign, authType, ts, platform, appVersion, pdft, network, quickRetry, listener);
        // start runs even when initialize returned nonzero, because result is computed first. send
        // is true only when both return 0.
        return sender.start() == 0 && result == 0;
    }

    @Override
    public String getName() {
        return sender.getAllIps();
    }
}
