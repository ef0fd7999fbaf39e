package tv.panda.dm.logic.sender;

import android.content.Context;

public class DanmuSender {

    private SenderDelegate delegate = null;

    private DanmuSender(SenderDelegate d) {
        this.delegate = d;
    }

    public void release() {
        if (null != delegate) {
            delegate.release();
        }
    }

    public boolean send(Context context, String rid, String appid, String[] hosts, String userName,
                        String platform, String plat, String toname, String msgColor, String message,
                        String ts, boolean pgc, SendCallback listener) {
        return (null != delegate) && delegate.send(context, rid, appid, hosts, userName, platform,
                plat, toname, msgColor, message, ts, pgc, listener);
    }

    public String getName() {
        return (null != delegate) ? delegate.getName() : "";
    }

    public static class Builder {
        private int type = -1;

        public Builder() {

        }

        public Builder setType(int t) {
            type = t;
            return this;
        }

        public DanmuSender build() {
            DanmuSender sender = null;
            switch (type) {
                case 1:
                    sender = new DanmuSender(new HttpDanmuSender());
                    break;
                case 2:
                    sender = new DanmuSender(new RivenDanmuSender());
                    break;
            }

            return sender;
        }
    }

}
