/*
 * Process-wide entry point of the controller server: a lazily created singleton that owns one
 * CmdConsumer wired to a ServerConnector. Callers register CmdHandlers and ControlerListeners,
 * then call open to start listening and close to stop. CmdConsumer calls the package-private on*
 * methods, and each one passes its event to every listener.
 */
package tv.panda.mob.controler.server;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.panda.mob.controler.base.model.CmdModel;

public class ControlerServer {
    public static final int SERVER_TCP_PORT = 56124;
    public static final int SERVER_UDP_PORT = 24562;

    private static volatile ControlerServer mServer;


    public static ControlerServer getInstance() {

        // Double-checked locking; the volatile field ensures another thread sees a fully built
        // instance.
        if (mServer == null) {
            synchronized (ControlerServer.class) {
                if (mServer == null) {
                    mServer = new ControlerServer();
                }
            }
        }

        return mServer;
    }

    public static void clearInstance() {
        // Does not close the old server; the next getInstance builds a new one with a fresh
        // connector and empty handler and listener lists.
        mServer = null;
    }

    private List<ControlerListener> mListeners = new CopyOnWriteArrayList<>();
    private CmdConsumer mConsumer;

    private ControlerServer() {
        IServerConnector connector = new ServerConnector();
        mConsumer = new CmdConsumer(this, connector);
    }

    public ControlerServer addCmdHandler(CmdHandler h) {
        mConsumer.addCmdHandler(h);
        return this;
    }

    public ControlerServer removeCmdHandler(CmdHandler h) {
        mConsumer.removeCmdHandler(h);
        return this;
    }

    public List<CmdHandler> getAllCmdHandler() {
        return mConsumer.getCmdHandlers();
    }

    public ControlerServer open() {
        return open(null);
    }
    public ControlerServer open(Verifier verifier) {
        // The defaults are UDP on 24562 and TCP enabled on a random port, which scan replies
        // advertise to clients.
        return open(SERVER_UDP_PORT, true, randomPort(), verifier);
    }

    public ControlerServer open(int udpPort, boolean isListenTcp, int tcpPort, Verifier verifier) {
        mConsumer.listen(udpPort, isListenTcp, tcpPort, verifier);
        return this;
    }

    public ControlerServer close() {
        // Listeners are dropped first, so events raised while the consumer shuts down reach no
        // one.
        mListeners.clear();
        mConsumer.close();
        return this;
    }

    //region listeners

    public ControlerServer addControlerListener(ControlerListener listener) {
        mListeners.add(listener);
        return this;
    }

    public ControlerServer removeControlerListener(ControlerListener listener) {
        mListeners.remove(listener);
        return this;
    }

    //endregion
    //region package-private methods
    void onCmd(CmdModel cmd) {
        for (ControlerListener l : mListeners) {
            l.onCmdArrived(cmd);
        }
    }

    void onScan(String ip, int port) {
        for (ControlerListener l : mListeners) {
            l.onScanned(ip, port);
        }
    }

    void onTcpConnect(String ip, int port) {
        for (ControlerListener l : mListeners) {
            l.onTcpConnect(ip, port);
        }
    }

    void onTcpDisconnect(String ip, int port) {
        for (ControlerListener l : mListeners) {
            l.onTcpDisconnect(ip, port);
        }
    }
    //endregion

    private int randomPort() {
        // nextInt gives 0 to 56123, the modulo folds that to 0 to 48124, and adding 8000 gives
        // 8000 to 56124; for example 50000 becomes 1875 and then 9875.
        return (new Random().nextInt(SERVER_TCP_PORT) % 48125) + 8000;
    }
}
