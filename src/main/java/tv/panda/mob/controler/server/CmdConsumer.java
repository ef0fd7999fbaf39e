/*
 * Dispatches incoming command packets from a server connector to registered CmdHandlers and writes
 * a JSON reply back to the sender. onPackage moves each packet onto mExecutor. A UDP packet equal
 * to the broadcast verify string is answered with this server's location, and any other TCP or UDP
 * packet goes through handleCmd and is answered with a ResponseModel holding the result code and
 * the original text. The handler list and the optional global Verifier are shared by all executor
 * threads; listen sets the verifier, and close stops the connector and drops both. Socket connect
 * and close events are forwarded to ControlerServer.
 */
package tv.panda.mob.controler.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.panda.mob.controler.base.XMBuilder;
import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.model.ResponseModel;
import tv.panda.mob.controler.base.utils.DeviceUtil;
import tv.panda.mob.controler.base.utils.PandaLog;

public class CmdConsumer implements IServerConnector.ConnectorListener {
    /**
     * Equals Integer.MIN_VALUE, so it cannot clash with a handler count, which is never negative.
     */
    public static final int RESULT_CODE_VERIFY = 0x80000000;
    private static final String TAG = "CmdConsumer";

    protected ControlerServer mServer;
    protected IServerConnector mConnector;

    private List<CmdHandler> mHandlers = new CopyOnWriteArrayList<>();
    private Verifier mVerifier;

    CmdConsumer(ControlerServer server, IServerConnector connector) {
        mServer = server;
        mConnector = connector;
        // Registers this consumer to receive the connector's packets and socket events.
        mConnector.setup(this);
    }

    /**
     * One core thread and a 10-slot queue. When the queue is full the pool grows to at most 500
     * threads, and past that execute throws RejectedExecutionException under the default abort
     * policy; extra idle threads end after one second.
     */
    protected ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 500, 1L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(10));

    /**
     * Returns how many handlers parsed the text, passed their own verify and reported success from
     * doCmd, or zero for null input or no match.
     */
    protected int handleCmd(ConnectionModel fromConnection, String wholeCmdJson) {
        int ret = 0;
        if (wholeCmdJson == null) {
            return ret;
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so handlers added or removed during a
        // pass do not affect it.
        List<CmdHandler> allHandler = Collections.unmodifiableList(mHandlers);
        for (CmdHandler h : allHandler) {
            // Every handler is offered the text, and each one that accepts and runs it adds one to
            // the count.
            CmdModel cmdmodel = h.parse(wholeCmdJson);
            if (cmdmodel != null) {
                if (mVerifier != null) {
                    boolean ok = mVerifier.verify(fromConnection, cmdmodel);
                    if (!ok) {
                        // A failed global check ends the whole pass, so later handlers are skipped
                        // even if earlier ones already ran.
                        return RESULT_CODE_VERIFY;
                    }
                }
                if (h.verify(fromConnection, cmdmodel)) {
                    // Listeners hear of the command after the handler's own verify passes but
                    // before doCmd, whatever doCmd returns.
                    mServer.onCmd(cmdmodel);
                    if (h.doCmd(fromConnection, cmdmodel)) {
                        ret++;
                    }
                }
            }
        }
        return ret;
    }

    public void listen(int udpPort, boolean listenTcp, int tcpPort, Verifier verifier) {
        // Set before the connector starts so the first packets are already checked against it.
        mVerifier = verifier;
        mConnector.listen(udpPort, listenTcp, tcpPort);
    }

    public void close() {
        mConnector.stopListen();

        mHandlers.clear();
        mVerifier = null;
    }

    public void addCmdHandler(CmdHandler h) {
        mHandlers.add(h);
    }

    public List<CmdHandler> getCmdHandlers() {
        return Collections.unmodifiableList(mHandlers);
    }

    public void removeCmdHandler(CmdHandler h) {
        mHandlers.remove(h);
    }


    @Override public void onPackage(final Message msg) {
        mExecutor.execute(new Runnable() {
            @Override public void run() {
                // Only the first getLength bytes are decoded, with the platform default charset.
                String message = new String(msg.getData(), 0, msg.getLength());
                PandaLog.i(TAG, msg.getIp() + ":" + msg.getPort() + ":" + message);

                ConnectionModel tcpConnectionModel = null, udpConnectionModel = null;
                // type 1: TCP
                if (msg.getType() == 1) {
                    tcpConnectionModel =
                            new ConnectionModel(msg.getIp(), msg.getPort(), ConnectionModel.SOCKETTYPE.TCP, false, null);
                }
                // type 2: UDP, also used for scan broadcasts
                if (msg.getType() == 2) {
                    // For a scan request the reply is this server's location JSON, and no command
                    // handling or result reply follows.
                    if (XMBuilder.BROADCAST_VERIFY.equals(message)) {
                        mConnector.send(new Message(msg.getIp(), msg.getPort(), 2,
                                createServerLoacationResult().getBytes()));
                        PandaLog.i(TAG, msg.getIp() + "扫描");
                        mServer.onScan(msg.getIp(), msg.getPort());
                        return;
                    } else {
                        udpConnectionModel =
                                new ConnectionModel(msg.getIp(), msg.getPort(), ConnectionModel.SOCKETTYPE.UDP,
                                        false, null);
                    }
                }

                // A message whose type is neither 1 nor 2 leaves both models null and is ignored
                // without a reply.
                ConnectionModel connection = tcpConnectionModel;
                if (connection == null) {
                    connection = udpConnectionModel;
                }

                if (connection != null) {
                    int result = handleCmd(connection, message);
                    // The reply echoes the command text with the code, for example 2 when two
                    // handlers ran or RESULT_CODE_VERIFY when the global verifier refused, and
                    // goes back to the sender over the same socket type.
                    String rs = createResult(result, message);
                    if (rs != null) {
                        mConnector.send(
                                new Message(msg.getIp(), msg.getPort(), msg.getType(), rs.getBytes()));
                    }
                }
            }
        });

    }

    private String createServerLoacationResult() {
        // The advertised port is the TCP port when TCP is listening and the UDP port otherwise.
        // The IP is left null, and a flag tells the client whether a verifier is in use.
        int port = -1;
        if (mConnector.isTCPListening()) {
            port = mConnector.getTCPPort();
        } else {
            port = mConnector.getUDPPort();
        }
        ConnectionModel cm = new ConnectionModel(null, port,
                mConnector.isTCPListening() ? ConnectionModel.SOCKETTYPE.TCP : ConnectionModel.SOCKETTYPE.UDP,
                mVerifier != null, null, DeviceUtil.getDeviceID());
        return new GsonBuilder().create().toJson(cm);
    }

    private String createResult(int code, String cmd) {
        ResponseModel rs = new ResponseModel(code, cmd);
        return new Gson().toJson(rs);
    }

    @Override public void onSocketConnected(String ip, int port) {
        PandaLog.i(TAG, "onSocketConnected " + ip + ":" + port);
        // Only socket connects and closes reach the server; the server on/off and sent callbacks
        // below only log.
        mServer.onTcpConnect(ip, port);
    }

    @Override public void onSocketClosed(String ip, int port) {
        PandaLog.i(TAG, "onSocketClosed " + ip + ":" + port);
        mServer.onTcpDisconnect(ip, port);
    }

    @Override public void onTCPServerOn() {
        PandaLog.i(TAG, "onTCPServerOn ");
    }

    @Override public void onTCPServerOff() {
        PandaLog.i(TAG, "onTCPServerOff ");
    }

    @Override public void onUDPServerOn() {
        PandaLog.i(TAG, "onUDPServerOn ");
    }

    @Override public void onUDPServerOff() {
        PandaLog.i(TAG, "onUDPServerOff ");
    }

    @Override public void onMessageSended(Message msg) {
        PandaLog.i(TAG, "onMessageSended " + new String(msg.getData(), 0, msg.getLength()));
    }


}
