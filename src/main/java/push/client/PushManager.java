/*
 * Keeps at most one PushClient and runs its loop on a new thread. connect either reuses the
 * current client for the same channel or replaces it, and disconnect stops it. Access to client
 * goes through this object's lock.
 */
package push.client;

import android.content.Context;
import android.text.TextUtils;

public class PushManager {

    private PushClient client = null;

    private String serverUrl;
    private String currentKey;

    private PushManager() {

    }

    public PushManager(String url) {
        this.serverUrl = url;
    }

    /**
     * Locked read, so callers see the client set by connect or disconnect on other threads.
     */
    private PushClient getClient() {
        synchronized (this) {
            return client;
        }
    }

    public String getHostsJoined() {
        String result = "";
        PushClient _client = getClient();
        if (_client != null) {
            result = _client.getHostsJoined();
        }
        return result;

    }

    public void setHosts(String[] hosts) {
        PushClient _client = getClient();
        if (_client != null) {
            _client.setHosts(hosts);
        }
    }

    /**
     * Returns false only for a null or empty channel. A channel equal, ignoring case, to the
     * current one with a live client only queues the new hosts, and all other arguments are
     * ignored. Otherwise the old client is stopped before its replacement starts.
     */
    public boolean connect(Context context, String rid, String channel, String[] hosts, String timestamp, String sign,
                           String authType, String platform, String version, String pdft, String network, boolean quickRetry, PushListener listener) {
        synchronized (this) {
            if (channel == null || channel.isEmpty()) {
                return false;
            }
            if (!TextUtils.isEmpty(currentKey) && currentKey.equalsIgnoreCase(channel) && getClient() != null) {
                setHosts(hosts);
                return true;
            } else {
                if (client != null) {
                    client.stop();
                    client = null;
                }
                client = new PushClient(context, rid, channel, hosts, timestamp, sign, authType, platform, version, pdft, network, quickRetry, listener);
                currentKey = channel;
                final PushClient newClient = client;
                // runLoop blocks until the client stops, so it runs on its own thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (newClient != null) {
                            newClient.runLoop();
                        }
                    }

                }.start();
                return true;
            }
        }

    }

    /**
     * currentKey is kept, but the null client forces a fresh client on the next connect.
     */
    public void disconnect() {
        synchronized (this) {
            if (client != null) {
                client.stop();
                client = null;
            }
        }
    }
}
