/*
 * Front for a sender backend chosen by protocol type. Builder maps a DMConst protocol constant to
 * PushDanmuSender or RivenDanmuSender, and the resulting DanmuSender forwards release, send and
 * getName to that delegate.
 */
package tv.panda.dm.logic.sender;

import android.content.Context;

import tv.panda.dm.logic.DMConst;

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

    public boolean send(Context context, String rid, String appid, String[] hosts, String ts,
                        String sign, String authType, String platform, String appVersion, String pdft,
                        String network, boolean quickRetry, SendCallback listener) {
        // Returns false without sending when there is no delegate.
        return (null != delegate) && delegate.send(context, rid, appid, hosts, ts, sign,
                authType, platform, appVersion, pdft, network, quickRetry, listener);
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

        /**
         * Returns null for any type other than the two handled constants, including the default -1
         * when setType was never called, so callers must check the result.
         */
        public DanmuSender build() {
            DanmuSender sender = null;
            switch (type) {
                case DMConst.PROTOCOL_IMPL_JAVA_DEFAULT:
                    sender = new DanmuSender(new PushDanmuSender());
                    break;
                case DMConst.PROTOCOL_IMPL_CPP_YOUNG_BIRD:
                    sender = new DanmuSender(new RivenDanmuSender());
                    break;
            }

            return sender;
        }
    }

}
