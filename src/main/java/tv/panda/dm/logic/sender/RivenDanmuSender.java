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
    public boolean send(Context context, String rid, String appid, String[] hosts, String userName,
                        String platform, String plat, String toname, String msgColor, String message,
                        String ts, boolean pgc, SendCallback listener) {
        this.listener = listener;
        int result = sender.initialize(rid, appid, hosts, platform, plat, userName, toname, msgColor, message, ts, pgc, listener);
        return sender.start() == 0 && result == 0;
    }

    @Override
    public String getName() {
        return sender.getAllIps();
    }
}
