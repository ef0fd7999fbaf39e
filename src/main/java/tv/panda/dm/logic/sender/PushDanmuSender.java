/*
 * Adapts PushManager to SenderDelegate. send stores the caller's SendCallback and connects the
 * client with an internal PushListener, which turns connection events into SendCallback calls.
 * Lost connections become DMConst error codes, and when no callback is set the listener answers
 * retry with true.
 */
package tv.panda.dm.logic.sender;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import push.client.BindFailedException;
import push.client.PushListener;
import push.client.PushManager;
import app.packet.Record;
import tv.panda.dm.logic.DMConst;

public class PushDanmuSender implements SenderDelegate {

    /**
     * Replaced on each send; the inner listener reads it when an event arrives, so events after a
     * later send go to the newer callback.
     */
    private SendCallback listener = null;
    private PushManager client = new PushManager("");
    private PushListener callback = new PushListener() {

        public void onConnected(String hostname, int clientId) {
            if (listener != null) {
                listener.onConnected(hostname, clientId);
            }
        }

        public void onMessages(String hostname, List<Record> records) {
            if (listener != null) {
                for (Record rec : records) {
                    // Each record becomes its own onMessage call, in list order.
                    listener.onMessage(hostname, rec.getText());
                }
            }
        }

        public boolean onConnectionLost(String hostname, Throwable e) {
            boolean retry = true;

            if (listener != null) {
                // error code reported to the listener, refined by the kind of failure
                int code = DMConst.DM_E_CODE_CONN_LOST_UNKNOWN;

                // SocketTimeoutException is tested before IOException because it is a subclass;
                // reversing the order would report timeouts as I/O errors.
                if (e instanceof SocketTimeoutException) {
                    code = DMConst.DM_E_CODE_CONN_LOST_PING_TIMEOUT;
                } else if (e instanceof IOException) {
                    code = DMConst.DM_E_CODE_CONN_LOST_IO_EXCEPTION;
                } else if (e instanceof BindFailedException) {
                    String result = ((BindFailedException) e).result;
                    short err = 0;
                    try {
                        // If result does not parse as a short, err stays 0 and only the
                        // bind-failed code remains.
                        err = Short.parseShort(result);
                    } catch (Exception e2) {
                    }

                    // The parsed server error is masked with DM_E_CODE_GET_DETAIL and combined
                    // with the bind-failed code by bitwise OR.
                    code = (err & DMConst.DM_E_CODE_GET_DETAIL) | DMConst.DM_E_CODE_CONN_LOST_BIND_FAILED;
                }
                retry = listener.onConnectionLost(hostname, code);
            }

            return retry;
        }

        @Override
        public boolean onRetry(String hostname, int status) {
            boolean retry = true;
            if (listener != null) {
                // Each reconnect attempt reports the manager's status with a generic failure code.
                retry = listener.onConnectFailed(hostname, DMConst.DM_E_CODE_CONN_FAILED_UNKNOWN, status);
            }

            return retry;
        }
    };

    public PushDanmuSender() {
    }

    @Override
    public void release() {
        client.disconnect();
    }

    public void setListener(SendCallback l) {
        listener = l;
    }

    @Override
    public boolean send(Context context, String rid, String appid, String[] hosts, String ts,
                        String sign, String authType, String platform, String appVersion, String pdft,
                        String network, boolean quickRetry, SendCallback listener) {
        setListener(listener);
        return client.connect(context, rid, appid, hosts, ts, sign, authType, platform, appVersion, pdft, network, quickRetry, callback);
    }

    @Override
    public String getName() {
        return client.getHostsJoined();
    }
}
