/*
 * Bridges ControlerClient and an IClientConnector. It registers itself as the connector's
 * listener, forwards connection events to the client, and turns each received datagram into a
 * scanned server. Outgoing commands go through cmd, which asks the subclass's createCmd for a JSON
 * string and sends it with the message type that matches the connected model's socket type. The
 * list of found servers is shared between the scan caller and whatever thread delivers packets.
 */
package tv.panda.mob.controler.client;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.EventType;
import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.utils.PandaLog;

abstract class AbsControler implements IClientConnector.ConnectorListener {

    private static final String TAG = "AbsControler";

    protected IClientConnector mConnector;

    protected ControlerClient mClient;

    /**
     * Filled from onPackage and cleared by scan and close; a copy-on-write list lets callers
     * iterate it while packets are being appended.
     */
    protected List<ConnectionModel> mModels = new CopyOnWriteArrayList<>();

    protected AbsControler(ControlerClient client, IClientConnector connector) {
        mClient = client;
        mConnector = connector;
        // Registering here means every connector callback reaches this object first and is then
        // forwarded to mClient.
        mConnector.setup(this);
    }

    /**
     * 发出扫描
     */
    public void scan(int port) {
        // Results of an earlier scan are dropped, so the list only holds replies to the latest
        // broadcast.
        mModels.clear();
        mConnector.scan(port);
    }

    /**
     * 尝试连接
     */
    public void connect(ConnectionModel model) {
        // A null socket type throws NullPointerException from the switch; any other unlisted type
        // does nothing.
        switch (model.getSocketType()) {
            case TCP:
                mConnector.connectByTcp(model);
                break;
            case UDP:
                mConnector.connectByUdp(model);
                break;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        mConnector.disconnect();
    }

    /**
     * 关闭
     */
    public void close() {
        mConnector.stopListen();
        mModels.clear();
    }

    /**
     * 发出指令
     */
    public void cmd(EventType data) {
        // A command needs a connected model; createCmd in CmdControler reads it without its own
        // null check.
        if (data == null || mConnector.getConnectedModel() == null) {
            PandaLog.d(TAG, "还没选择连接");
            return;
        }
        String jsonCmd = createCmd(data);
        if (jsonCmd == null) {
            PandaLog.d(TAG, "cmd构建失败");
            return;
        }
        PandaLog.i(TAG, "cmd:" + jsonCmd);
        ConnectionModel connection = mConnector.getConnectedModel();
        // 消息类型：1 为 TCP，2 为 UDP
        switch (connection.getSocketType()) {
            case TCP:
                // getBytes uses the platform default charset.
                mConnector.sendMessage(new Message(connection.getIP(), connection.getPort(), 1, jsonCmd.getBytes()));
                break;
            case UDP:
                mConnector.sendMessage(new Message(connection.getIP(), connection.getPort(), 2, jsonCmd.getBytes()));
                break;
        }
    }

    protected abstract String createCmd(EventType data);


    @Override
    public void onPackage(Message message) {
        Log.i(TAG, "onPackage " + new String(message.getData(), 0, message.getLength()));
        ConnectionModel connection = getConnectionModel(message);
        if (connection != null) {
            // Nothing removes duplicates, so a server that answers twice is listed and reported
            // twice.
            mModels.add(connection);
            mClient.onServerScanned(connection);
        }
    }

    @Override
    public void onSocketConnected(ConnectionModel connection) {
        mClient.onSocketConnected(connection);
    }

    @Override
    public void onSocketClosed(ConnectionModel connection) {
        mClient.onSocketClosed(connection);
    }

    @Override
    public void onUdpStopListen() {
        mClient.onUdpStopListen();
    }

    @Override
    public void onUdpListening() {
        mClient.onUdpListening();
    }

    /**
     * Returns the live list, not a copy, so later scans change what the caller holds.
     */
    public List<ConnectionModel> getValuableConnectionModels() {
        return mModels;
    }

    public ConnectionModel getConnectedModel() {
        return mConnector.getConnectedModel();
    }

    private ConnectionModel getConnectionModel(Message message) {
        String msgStr = new String(message.getData(), 0, message.getLength());
        Gson gson = new Gson();
        ConnectionModel connModel;
        try {
            connModel = gson.fromJson(msgStr, ConnectionModel.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (connModel == null) return null;
        // A reply without an IP field falls back to the sender address of the datagram.
        if (connModel.getIP() == null) {
            connModel.setIP(message.getIp());
        }
        // A port of 0 marks a datagram that is not a usable server reply, such as a JSON object
        // without a port, and it is ignored.
        if (connModel.getPort() == 0) return null;
        return connModel;
    }


}
