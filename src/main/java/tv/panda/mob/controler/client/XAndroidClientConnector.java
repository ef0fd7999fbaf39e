/*
 * Client-side transport that reaches a controller server either by UDP datagrams and broadcast or
 * by a TCP connection, and reports events to one ConnectorListener. scan and connectByUdp make
 * sure the local UDP server runs before anything is sent, and connectByTcp opens a framed TCP
 * client. mConnectedModel holds the single current target: UDP sends go to it, and TCP connect and
 * disconnect callbacks are acted on only when the socket's IP and port match it and its type is
 * TCP. Bytes received on either socket are wrapped into a Message, type 1 for TCP and type 2 for
 * UDP, and passed to the listener.
 */
package tv.panda.mob.controler.client;

import com.blanke.xsocket.tcp.client.TcpConnConfig;
import com.blanke.xsocket.tcp.client.XTcpClient;
import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.tcp.client.listener.TcpClientListener;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import tv.panda.mob.controler.base.MyVariableLenStickPackageHelper;
import tv.panda.mob.controler.base.XMBuilder;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.utils.MathUtil;
import tv.panda.mob.controler.base.utils.PandaLog;

class XAndroidClientConnector implements TcpClientListener, UdpClientListener, IClientConnector {

    public static final String TAG = "XAndroidClientConnector";

    private ConnectorListener mListener;
    private ConnectionModel   mConnectedModel;
    private XTcpClient        mTCPSocket;
    private XUdp              mUDPSocket;
    /**
     * Set true only in onStarted, once the library reports the UDP server running, and cleared by
     * onStoped or stopListen; volatile so a write from a library callback thread is seen by
     * callers on other threads.
     */
    private volatile boolean isListening;

    @Override public void setup(ConnectorListener listener) {
        mListener = listener;
    }

    @Override public void scan(int port) {
        // The fixed local UDP port is started first so the server's answer to the broadcast can
        // arrive in onReceive.
        if (!isListening) {
            listen(ControlerClient.LOCAL_UDP_PORT);
        }
        ConnectionModel connection = new ConnectionModel(System.getProperty("videolivetv.broadcast", "255.255.255.255"), port);
        sendUdpPackage(connection, XMBuilder.BROADCAST_VERIFY.getBytes());
    }

    @Override public void listen(int port) {
        // Because isListening is only set in onStarted, this guard skips setup only after the
        // server has reported that it started.
        if (!isListening) {
            mUDPSocket = XUdp.getUdpClient();
            mUDPSocket.config(new UdpClientConfig.Builder().setLocalPort(port).create());
            mUDPSocket.addUdpClientListener(this);
            mUDPSocket.startUdpServer();
        }
    }

    @Override public void stopListen() {
        if (mUDPSocket != null) {
            mUDPSocket.removeUdpClientListener(this);
            mUDPSocket.stopUdpServer();
        }
        // Cleared here directly instead of relying on onStoped, and the null socket makes the next
        // listen build a new UDP client.
        isListening = false;
        mUDPSocket = null;

        // Stopping listening also tears down any TCP connection and forgets the current target.
        disconnect();
    }

    @Override public void disconnect() {
        if (mTCPSocket != null) {
            mTCPSocket.disconnect();
            mTCPSocket.removeTcpClientListener(this);
        }
        // With the target cleared, later onConnected callbacks for the old socket fail the match
        // and disconnect it, and onDisconnected callbacks are ignored.
        mTCPSocket = null;
        mConnectedModel = null;
    }

    @Override public void connectByTcp(ConnectionModel connection) {
        if (connection == null) throw new NullPointerException("connection can not be null");
        // Stored before connecting so that onConnected can match the socket's target against it.
        mConnectedModel = connection;
        // The stick-package helper frames the TCP stream so onReceive gets whole messages.
        mTCPSocket = XTcpClient.getTcpClient(new TargetInfo(mConnectedModel.getIP(), mConnectedModel.getPort()),
                new TcpConnConfig.Builder().setStickPackageHelper(new MyVariableLenStickPackageHelper()).create());

        // A client that is already connected gets no listener here and is reported at once;
        // otherwise the listener is added before connect so onConnected is not missed.
        if (mTCPSocket.isConnected()) {
            if (mListener != null) {
                mListener.onSocketConnected(connection);
            }
        } else {
            mTCPSocket.addTcpClientListener(this);
            mTCPSocket.connect();
        }
    }

    @Override public void connectByUdp(ConnectionModel connection) {
        // No peer is contacted: the target is recorded, listening is ensured and success is
        // reported immediately.
        mConnectedModel = connection;
        if (!isListening) {
            listen(ControlerClient.LOCAL_UDP_PORT);
        }
        if (mListener != null) {
            mListener.onSocketConnected(connection);
        }
    }

    @Override public void sendMessage(Message msg) {
        // type 1: TCP, length-prefixed
        if (msg.getType() == 1) {
            // The frame is the bytes from MathUtil.intToBytes followed by the first getLength
            // payload bytes, so with a 4-byte prefix a 10-byte payload is sent as 14 bytes; types
            // other than 1 or 2 are sent nowhere.
            byte[] l = MathUtil.intToBytes(msg.getLength());
            byte[] data = new byte[l.length + msg.getLength()];
            System.arraycopy(l, 0, data, 0, l.length);
            System.arraycopy(msg.getData(), 0, data, l.length, msg.getLength());
            sendTcpMessage(data);
        }
        // type 2: UDP
        if (msg.getType() == 2) {
            // Only the first getLength bytes are copied, so a larger backing array is trimmed
            // before it goes to mConnectedModel.
            byte[] data = new byte[msg.getLength()];
            System.arraycopy(msg.getData(), 0, data, 0, msg.getLength());
            sendUdpPackage(data);
        }
    }

    private void sendTcpMessage(byte[] data) {
        mTCPSocket.sendMsg(data);
        PandaLog.i(TAG, "tcp:" + new String(data));
    }

    private void sendUdpPackage(ConnectionModel connection, byte[] data) {
        // Without a current target the datagram is dropped silently, so UDP sends before
        // connectByUdp or after disconnect do nothing.
        if (connection != null) {
            mUDPSocket.sendMsg(new UdpMsg(data, new TargetInfo(connection.getIP(), connection.getPort()),
                    TcpMsg.MsgType.Send));
            PandaLog.i(TAG, connection.getIP() + ":" + connection.getPort() + ":" + new String(data));
        }
    }

    private void sendUdpPackage(byte[] data) {
        sendUdpPackage(mConnectedModel, data);
    }

    @Override public ConnectionModel getConnectedModel() {
        return mConnectedModel;
    }

    @Override public void onConnected(XTcpClient socket) {
        PandaLog.d(TAG, "tcp connected");


        // Only a connection to the current TCP target is reported; a socket whose IP or port
        // differs, or one that arrives while the target is UDP or cleared, is closed instead.
        if (mConnectedModel != null
                && socket.getTargetInfo().getIp().equals(mConnectedModel.getIP())
                && socket.getTargetInfo().getPort() == mConnectedModel.getPort()
                && mConnectedModel.getSocketType() == ConnectionModel.SOCKETTYPE.TCP) {
            if (mListener != null) {
                mListener.onSocketConnected(mConnectedModel);
            }
        } else {
            socket.disconnect();
        }
    }

    @Override public void onSended(XTcpClient sk, TcpMsg tcpMsg) {
        PandaLog.d(TAG, "tcp onSended " + new String(tcpMsg.getSourceDataBytes()));
    }

    @Override public void onDisconnected(XTcpClient socket, String reason, Exception e) {
        PandaLog.d(TAG, "tcp onDisconnected");

        // Uses the same match as onConnected, so closes of other sockets are ignored; a matching
        // close is reported and then clears the target.
        if (mConnectedModel != null
                && socket.getTargetInfo().getIp().equals(mConnectedModel.getIP())
                && socket.getTargetInfo().getPort() == mConnectedModel.getPort()
                && mConnectedModel.getSocketType() == ConnectionModel.SOCKETTYPE.TCP) {

            if (mListener != null) {
                mListener.onSocketClosed(mConnectedModel);
            }
            mConnectedModel = null;
        }


    }

    @Override public void onReceive(XTcpClient socket, TcpMsg tcpMsg) {
        PandaLog.d(TAG, "tcp onReceive " + new String(tcpMsg.getSourceDataBytes()));
        if (mListener != null) {
            // The sender's IP and port are taken from the socket's target, and type 1 marks the
            // bytes as TCP for the listener.
            mListener.onPackage(new Message(socket.getTargetInfo().getIp(), socket.getTargetInfo().getPort(),
                    1, tcpMsg.getSourceDataBytes()));
        }
    }

    @Override public void onValidationFail(XTcpClient sk, TcpMsg tcpMsg) {
        PandaLog.d(TAG, "tcp onValidationFail");

    }

    @Override public void onStarted(XUdp udp) {
        PandaLog.d(TAG, "udp onStarted");
        isListening = true;
        if (mListener != null) {
            mListener.onUdpListening();
        }
    }

    @Override public void onStoped(XUdp udp) {
        PandaLog.d(TAG, "udp onStoped");
        isListening = false;
        if (mListener != null) {
            mListener.onUdpStopListen();
        }
    }

    @Override public void onSended(XUdp udp, UdpMsg msg) {
        PandaLog.d(TAG, "udp onSended " + new String(msg.getSourceDataBytes()));
    }

    @Override public void onReceive(XUdp udp, UdpMsg msg) {
        PandaLog.d(TAG, "udp onReceive " + new String(msg.getSourceDataBytes()));
        if (mListener != null) {
            // The datagram's target address is reported as the source, and type 2 marks it as UDP.
            mListener.onPackage(new Message(msg.getTarget().getIp(), msg.getTarget().getPort(), 2,
                    msg.getSourceDataBytes()));
        }
    }

    @Override public void onError(XUdp udp, String msg, Exception e) {
        PandaLog.d(TAG, "udp onError " + msg);
    }
}
