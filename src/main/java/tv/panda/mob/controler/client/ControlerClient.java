/*
 * Singleton entry point for the controlling side. It wires a CmdControler to an
 * XAndroidClientConnector and passes scan, connect, cmd and close calls to it, returning itself so
 * calls can be chained. Connector events come back through the package-private on* methods and are
 * sent to every registered ConnectListener on whatever thread the connector reports from.
 */
package tv.panda.mob.controler.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.EventType;
import tv.panda.mob.controler.server.ControlerServer;

/**
 * 控制端对外接口
 */
public class ControlerClient {

    public static final String TAG = "ControlerClient";

    /**
     * Local UDP port that ClientConnector binds for both listening and UDP connections.
     */
    public static final int LOCAL_UDP_PORT = 45265;

    private static volatile ControlerClient sClient;

    private AbsControler mControler;

    private List<ConnectListener> mListeners = new CopyOnWriteArrayList<>();

    private ControlerClient() {
        mControler = new CmdControler(this, new XAndroidClientConnector());
    }

    public static ControlerClient getInstance() {
        // Double-checked locking on a volatile field builds the instance once even under
        // concurrent first calls.
        if (sClient == null) {
            synchronized (ControlerClient.class) {
                if (sClient == null) {
                    sClient = new ControlerClient();
                }
            }
        }
        return sClient;
    }

    public static void clearInstance() {
        // Requires an existing instance, or this throws NullPointerException; the next getInstance
        // builds a fresh client.
        sClient.close();
        sClient = null;
    }


    public ControlerClient addConnectListener(ConnectListener listener) {
        mListeners.add(listener);
        return this;
    }

    public ControlerClient removeConnectListener(ConnectListener listener) {
        mListeners.remove(listener);
        return this;
    }

    /**
     * 使用默认端口扫描服务器
     */
    public ControlerClient scan() {
        scan(ControlerServer.SERVER_UDP_PORT);
        return this;
    }

    /**
     * 使用指定端口扫描服务器
     */
    public ControlerClient scan(int port) {
        mControler.scan(port);
        return this;
    }


    public ControlerClient connect(ConnectionModel model) {
        mControler.connect(model);
        return this;
    }

    public ControlerClient disconnect() {
        mControler.disconnect();
        return this;
    }

    public ControlerClient close() {
        mControler.close();
        // Listeners are removed too, so a caller that goes on using the instance must register
        // again.
        mListeners.clear();
        return this;
    }

    public ControlerClient cmd(EventType event) {
        mControler.cmd(event);
        return this;
    }

    public List<ConnectionModel> getValuableServer() {
        return mControler.getValuableConnectionModels();
    }

    /**
     * Only tests for a non-null connected model, not the state of the socket.
     */
    public boolean isConnected() {
        return mControler.getConnectedModel() != null;
    }

    public ConnectionModel getConnectedModle() {
        return mControler.getConnectedModel();
    }

    /**
     * The synchronized notifiers share this instance's monitor, so connect, close and scan events
     * are delivered one at a time.
     */
    synchronized void onSocketConnected(ConnectionModel connection) {
        for (ConnectListener l : mListeners) {
            l.connectSucceed(connection);
        }
    }

    synchronized void onSocketClosed(ConnectionModel connection) {
        for (ConnectListener l : mListeners) {
            l.connectionClosed(connection);
        }
    }

    synchronized void onServerScanned(ConnectionModel model) {
        for (ConnectListener l : mListeners) {
            l.serverScanned(model);
        }
    }

    /**
     * Listening start and stop events end here and are not passed on.
     */
    void onUdpStopListen() {

    }

    void onUdpListening() {

    }

    void onVerifyError(ConnectionModel connection) {
        for (ConnectListener l : mListeners) {
            l.verifyError(connection);
        }
    }

}
