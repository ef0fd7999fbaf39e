/*
 * Keeps one push connection alive: runLoop merges newly supplied hosts, tries each host in order
 * until one accepts the bind request, then pollMessages reads frames until the link fails, and
 * then sleeps a random interval before trying again. Bind results (op 6) pick the decoder and
 * report success, and push data (op 3) goes to the listener. A read timeout triggers a keep-alive
 * probe before the link is declared lost. The running, started and stopped flags are shared
 * between the loop thread and callers of stop, and the listener decides through onConnectionLost
 * and onRetry whether reconnection continues.
 */
package push.client;

import android.content.Context;
import android.util.Log;

import app.crypto.session.Decryptor;
import app.packet.Message;
import app.packet.Record;
import app.util.DeviceIdUtil;
import push.client.compress.CompressConfig;
import push.client.compress.PushProtocolException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushClient {

    /**
     * Held weakly, so callbacks stop once the listener is collected or stop clears it; callback
     * sites check get() for null first.
     */
    private WeakReference<PushListener> listener;

    /**
     * Hosts handed in by setHosts; they are appended to hosts only by mergePendingHosts at the
     * start of the next loop pass, under this object's lock.
     */
    private String[] pendingHosts = null;

    private String[] hosts;
    private String rid;
    private String channel;
    private String timestamp;
    private String sign;
    private String authType;
    private String platform;
    private String version;
    private String pdft;
    private String network;

    // 是否快速重连(短时间重连)
    private boolean quickRetry = false;

    // rid (or device hash) + "@" + channel
    private String clientKey;

    // 超时时间（单位：秒s）
    private int timeoutSeconds = 60;

    // 协议版本
    private short protocolVersion = 6;

    // 重连次数
    private int retryCount = 0;

    // THIS CLIENT HAS STARTED
    private AtomicBoolean started = new AtomicBoolean(false);

    // THIS CLIENT IS RUNNING,待重连
    private AtomicBoolean running = new AtomicBoolean(true);

    // THIS CLIENT HAS STOPPED
    private AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Decoder passed to each read; it is reset to the uncompressed one before every connection
     * attempt and replaced by the type named in the bind reply.
     */
    private Decryptor messageCodec;

    // 管道
    private PushConnection connection;

    /**
     * Set by setHosts and cleared by mergePendingHosts; tells the loop that pendingHosts must be
     * applied.
     */
    private volatile Boolean hostsPending = false;

    public PushClient(Context context, String rid, String channel, String[] hosts,
                      String timestamp, String sign, String authType, String platform, String version, String pdft, String network,
                      boolean quickRetry, PushListener listener) {
        this.listener = new WeakReference<>(listener);
        this.rid = rid;
        this.channel = channel;
        this.hosts = hosts;
        this.timestamp = timestamp;
        this.sign = sign;
        this.authType = authType;
        this.platform = platform;
        this.version = version;
        this.pdft = pdft;
        this.network = network;
        this.clientKey = buildClientKey(context);
        this.quickRetry = quickRetry;
    }

    /**
     * Uses rid when it is non-empty, else the device hash; e.g. rid "r1" and channel "news" give
     * "r1@news". The result is sent as the bind user and passed as the key in every listener
     * callback.
     */
    private String buildClientKey(Context context) {
        String user = "";
        if (this.rid != null && !this.rid.isEmpty()) {
            user = rid;
        } else {
            user = DeviceIdUtil.getDeviceHash(context);
        }
        return user + "@" + this.channel;
    }

    /**
     * Returns whether the loop should reconnect: false once stop has run, otherwise the listener's
     * answer, or true when no listener is left.
     */
    private boolean onConnectionLost(Throwable throwable) {
        if (stopped.get()) {
            return false;
        }
        boolean reconnect = true;
        if (listener.get() != null) {
            reconnect = listener.get().onConnectionLost(clientKey, throwable);
        }
        Log.d("XX", "_connection_lost : " + throwable.toString());
        return reconnect;
    }

    private void pollMessages() {
        long lastActiveTime = System.currentTimeMillis();

        boolean isBinded = true;
        boolean keepAliveSent = false;
        // Ends when running is cleared or when any failure marks the link unbound; runLoop then
        // closes the socket.
        while (running.get() && isBinded) {
            try {
                // Read wait in seconds: timeoutSeconds (60) normally and 10 right after a
                // keep-alive; with quickRetry, 10 and 5. Example: a silent link without quickRetry
                // is probed after 60 s and declared lost 10 s later.
                int timeout = keepAliveSent ? 10 : timeoutSeconds;
                if (quickRetry) {
                    timeout = keepAliveSent ? 5 : 10;
                }

                Message msg = connection.readResponse(timeout, messageCodec);
                // Any frame, whatever its op, counts as proof the link is alive, so the next read
                // uses the long wait again.
                keepAliveSent = false;

                // A missing or non-numeric op throws NumberFormatException, which the last catch
                // treats as a lost connection.
                int op = Integer.parseInt(msg.getParam("op"));
                switch (op) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:// push data
                        List<Record> data = msg.getBlocks();
                        if (listener.get() != null) {
                            listener.get().onMessages(clientKey,data);
                        }

                        // lastActiveTime moves only when a keep-alive goes out, so with a 60 s
                        // wait, data arriving 61 s after the last probe triggers another one.
                        long receiveTime = System.currentTimeMillis();
                        if (receiveTime - lastActiveTime > timeout * 1000) {
                            // nothing sent for longer than the timeout: send op 0
                            connection.sendKeepAlive();
                            lastActiveTime = receiveTime;
                        }
                        break;
                    case 5:
                        break;
                    case 6: // bind result
                        // A rejected bind or an unknown compression type surfaces here as an
                        // exception and ends polling.
                        handleMessage(msg);
                        break;
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // first timeout: send op 0 and wait a shorter time; second timeout: connection lost
                if (!keepAliveSent) {
                    try {
                        lastActiveTime = System.currentTimeMillis();
                        connection.sendKeepAlive();
                        keepAliveSent = true;
                    } catch (IOException io) {
                        io.printStackTrace();

                        // A failed probe is handled like any other lost link.
                        boolean reconnect = onConnectionLost(io);
                        running.set(reconnect);
                        isBinded = false;
                    }
                } else {
                    boolean reconnect = onConnectionLost(e);
                    running.set(reconnect);
                    isBinded = false;
                }
            } catch (IOException e) {
                boolean reconnect = onConnectionLost(e);
                running.set(reconnect);
                isBinded = false;
            } catch (BindFailedException e) {
                // Bind rejections and protocol errors stop reconnecting whatever the listener
                // returns, so runLoop exits after its next pause.
                onConnectionLost(e);
                running.set(false);
                isBinded = false;
            } catch (PushProtocolException e) {
                onConnectionLost(e);
                running.set(false);
                isBinded = false;
            } catch (Exception e) {
                // Other failures, including a socket closed by stop, defer to onConnectionLost,
                // which returns false once stopped.
                boolean reconnect = onConnectionLost(e);
                running.set(reconnect);
                isBinded = false;
            }
        }
    }

    /**
     * Returns true once some host accepted the bind request; the bind itself is confirmed later by
     * the op 6 reply. Hosts are tried in array order, and each failed host raises retryCount,
     * which the listener sees in onRetry and which a successful bind resets to zero. A false from
     * onRetry clears running, so runLoop stops after this pass.
     */
    private boolean tryConnectHosts() {
        boolean success = false;
        try {
            // Each attempt starts uncompressed, since the server names its compression only in the
            // bind reply.
            messageCodec = CompressConfig.getInstance().select(CompressConfig.CompressType.NOCOMPRESS);
        } catch (PushProtocolException e) {
            // keep the current codec
        }

        String[] hosts = getHosts();
        // With no hosts the loop keeps pausing and retrying until setHosts supplies some.
        if (hosts == null || hosts.length == 0) {
            return false;
        }
        for (String host : hosts) {
            success = connection.connect(host);
            if (!success) {
                boolean continueConn = true;
                if (listener != null && listener.get() != null) {
                    continueConn = listener.get().onRetry(clientKey, retryCount);
                }
                if (!continueConn) {
                    running.set(false);
                    break;
                } else {
                    retryCount++;
                }
            } else {
                break;
            }
        }
        return success;
    }

    private void closeConnection() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Appends pending hosts after the current ones without removing duplicates; e.g. [a, b] plus
     * [c] gives [a, b, c]. An empty pending array only clears the flag. Runs at the top of each
     * loop pass, so new hosts never affect a connection already open.
     */
    private void mergePendingHosts() {
        synchronized(this) {
            if (this.hostsPending) {
                if (this.pendingHosts != null && this.pendingHosts.length > 0) {
                    int totalLength = this.hosts != null ? this.hosts.length + this.pendingHosts.length : this.pendingHosts.length;
                    String[] merged = new String[totalLength];
                    int index = 0;
                    int i;
                    if (this.hosts != null) {
                        for(i = 0; i < this.hosts.length; ++i) {
                            merged[i] = this.hosts[i];
                        }
                        index += this.hosts.length;
                    }

                    for(i = 0; i < this.pendingHosts.length; ++i) {
                        merged[i + index] = this.pendingHosts[i];
                    }
                    this.hosts = merged.clone();
                }
                this.pendingHosts = null;
                this.hostsPending = false;
            }

        }
    }

    /**
     * Joins hosts with "|", e.g. ["h1:80", "h2"] gives "h1:80|h2"; the result is empty when hosts
     * is null. Pending hosts appear only after they are merged.
     */
    public String getHostsJoined() {
        String result = "";
        synchronized(this) {
            if (this.hosts != null) {
                for (int i = 0; i < this.hosts.length; ++i) {
                    if (i != 0) {
                        result = result + "|";
                    }
                    result = result + this.hosts[i];
                }
            }
            return result;
        }
    }

    /**
     * Processes the bind reply: any r other than "0" (ignoring case) throws BindFailedException;
     * otherwise c selects the decoder, uncompressed when absent, and onConnected receives the
     * retries used before the count is zeroed.
     */
    void handleMessage(Message msg) throws BindFailedException, PushProtocolException {
        // bind result, "0" means success
        String result = msg.getParam("r");
        if (!result.equalsIgnoreCase("0")) {
            throw new BindFailedException("KDPushClientX@handleMessage | Bind Failed | r:" + result, result);
        } else {
            String compress = msg.getParam("c");
            if(compress == null) {
                messageCodec = CompressConfig.getInstance().select(CompressConfig.CompressType.NOCOMPRESS);
            }else {
                messageCodec = CompressConfig.getInstance().select(CompressConfig.CompressType.fromName(compress));
            }

            if (listener.get() != null) {
                listener.get().onConnected(clientKey,retryCount);
            }
            retryCount = 0;
        }
    }

    /**
     * Null is ignored; the array is copied and queued for mergePendingHosts, so callers may reuse
     * theirs.
     */
    public void setHosts(String[] hosts) {
        if (hosts != null) {
            synchronized (this) {
                this.pendingHosts = hosts.clone();
                this.hostsPending = true;
            }
        }
    }

    protected String[] getHosts() {
        return hosts;
    }

    /**
     * Clearing running and setting stopped before closing the socket means the blocked read fails
     * with stopped already set, so onConnectionLost returns false and the loop does not reconnect.
     */
    protected void stop() {
        this.running.set(false);
        this.stopped.set(true);
        closeConnection();
        if(listener!=null) {
            listener.clear();
        }
    }

    /**
     * compareAndSet lets only one thread run the loop at a time; a second concurrent call returns
     * at once. started is cleared at the end so runLoop can be entered again.
     */
    protected void runLoop() {
        if (this.started.compareAndSet(false, true)) {
            // Undoes a previous stop so onConnectionLost consults the listener again.
            this.stopped.set(false);
            // The connection object is reused across reconnects; each connect replaces only its
            // socket and streams.
            if (this.connection == null) {
                this.connection = new PushConnection(protocolVersion, timeoutSeconds, clientKey, timestamp, sign, authType, platform, version, pdft, network);
            }

            while (this.running.get()) {
                this.mergePendingHosts();
                if (this.tryConnectHosts()) {
                    this.pollMessages();
                    this.closeConnection();
                }

                // The pause follows every pass, failed or not, and runs once more before the loop
                // sees that running is false.
                try {
                    if (quickRetry) {
                        int retryInterval = new Random().nextInt(500) + 500;// 重连时间为500~999毫秒
                        Thread.sleep(retryInterval);
                    } else {
                        int retrySeconds = new Random().nextInt(8) + 8;//重连时间为8—15秒
                        Thread.sleep(retrySeconds * 1000L);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only cuts the pause short; the loop keeps going while running
                    // is true.
                    e.printStackTrace();
                }
            }

            this.started.set(false);
        }

    }
}
