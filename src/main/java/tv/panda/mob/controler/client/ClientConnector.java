/*
 * UDP and TCP transport for the client side. scan opens a UDP listener on the local port and
 * broadcasts a verify payload. Every datagram the listener receives goes to the ConnectorListener
 * as a type-2 Message. connectByTcp or connectByUdp records mConnectedModel. sendMessage then
 * either writes a length-prefixed frame to the TCP socket or sends a datagram to that model.
 * Network work runs on one shared static thread pool, so the listener loop and the send tasks read
 * the socket fields from other threads. Where a socket is read and replaced, a lock on this
 * instance is held.
 */
package tv.panda.mob.controler.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.panda.mob.controler.base.XMBuilder;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.utils.MathUtil;
import tv.panda.mob.controler.base.utils.PandaLog;

class ClientConnector implements IClientConnector {

    public static final String TAG = "ClientConnector";

    private ConnectorListener mListener;

    private DatagramSocket mUDPSocket;

    private Socket mSocket;

    /**
     * Volatile because it is written by the calling thread and read by the listener loop on a pool
     * thread.
     */
    private volatile boolean isListening;//线程同步的boolean值

    /**
     * Three core threads with a queue of 10: extra threads start only once 10 tasks are waiting.
     * The listen loop keeps one thread busy while it runs. With 10 threads busy and 10 tasks
     * queued, the default policy rejects further tasks with RejectedExecutionException.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(3, 10,
            1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));

    /**
     * Set before any asynchronous connect work, so getConnectedModel is non-null before a TCP
     * socket is actually up; disconnect clears it.
     */
    private ConnectionModel mConnectedModel;

    @Override
    public void setup(ConnectorListener listener) {
        mListener = listener;
    }

    @Override
    public void scan(int port) {
        // listen creates mUDPSocket on this thread before the send task is queued, so the
        // broadcast goes out from the port that receives the replies.
        if (!isListening) listen(ControlerClient.LOCAL_UDP_PORT);
        sendUdpPackage(new ConnectionModel("255.255.255.255", port), XMBuilder.BROADCAST_VERIFY.getBytes());
    }

    @Override
    public void listen(int port) {
        if (!isListening) {
            // An existing socket, for example one opened by connectByUdp, is reused instead of
            // binding the port again.
            if (mUDPSocket == null) {
                isListening = false;
                try {
                    mUDPSocket = new DatagramSocket(port);
                } catch (SocketException e) {
                    e.printStackTrace();
                    PandaLog.e(TAG, "开启UDP端口失败" + e.getMessage());
                    return;
                }
            }
            isListening = true;
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is copied because stopListen sets it to null while the loop is
                    // running.
                    DatagramSocket localSocket = mUDPSocket;
                    if (localSocket == null) {
                        isListening = false;
                        return;
                    }
                    while (isListening && !localSocket.isClosed()) {
                        try {
                            //接收包的数据
                            byte[] buf = new byte[1024];
                            DatagramPacket dp = new DatagramPacket(buf, buf.length);
                            localSocket.receive(dp);
                            if (null != mListener) {
                                String ip = dp.getAddress().getHostAddress();
                                int port = dp.getPort();
                                int length = dp.getLength();
                                byte[] data = dp.getData();
                                mListener.onPackage(new Message(ip, port, 2,
                                        data, length));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            PandaLog.e(TAG, "接收异常" + e.getMessage());
                            // stopListen closes the socket, which makes the blocked receive throw;
                            // breaking here ends the thread.
                            break;
                        }
                    }

                }
            });
        }
    }

    @Override
    public void stopListen() {
        DatagramSocket ds = mUDPSocket;
        if (ds != null) {
            // Closing also wakes the listener loop out of receive.
            ds.disconnect();
            ds.close();
        }
        isListening = false;
        mUDPSocket = null;
        // Stopping the listener also drops any TCP connection and the connected model.
        disconnect();
    }

    @Override
    public void disconnect() {
        Socket s = mSocket;
        // Only a connected socket is closed; in every case the socket and the model are cleared.
        if (s != null && s.isConnected()) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mConnectedModel = null;
        mSocket = null;
    }

    @Override
    public void connectByTcp(final ConnectionModel connection) {
        if (connection == null) {
            throw new NullPointerException("connection can not be null");
        }
        // Stored before the task runs, so a disconnect that comes first clears it and the task
        // then returns at the null check below.
        mConnectedModel = connection;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String remoteIP;
                int remotePort;
                Socket socket;
                // Replacing the old socket and publishing the new one under the same monitor as
                // sendUdpPackage keeps two connect tasks from closing each other's socket halfway
                // through.
                synchronized (ClientConnector.this) {
                    if (mSocket != null && mSocket.isConnected()) {
                        try {
                            mSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            PandaLog.e(TAG, "关闭先前的tcp连接异常");
                        }
                        mSocket = null;
                    }
                    if (mConnectedModel == null) return;
                    remoteIP = mConnectedModel.getIP();
                    remotePort = mConnectedModel.getPort();
                    // The new socket is published before it connects, but isConnected stays false
                    // until connect returns, so sendTcpMessage drops messages in the meantime.
                    socket = mSocket = new Socket();
                }
                try {
                    // Blocks this pool thread for at most CONNECT_TIMEOUT (3000 ms).
                    socket.connect(new InetSocketAddress(remoteIP, remotePort), CONNECT_TIMEOUT);// 可以设置超时
                    // Disabling Nagle sends each small command frame at once instead of holding it
                    // back to batch.
                    socket.setTcpNoDelay(true);
                    if (mListener != null) {
                        mListener.onSocketConnected(mConnectedModel);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onSocketClosed(mConnectedModel);
                    }
                }
            }
        });
    }

    @Override
    public void connectByUdp(ConnectionModel connection) {
        if (connection == null) {
            throw new NullPointerException("connection can not be null");
        }
        mConnectedModel = connection;
        // UDP has no handshake: the socket is opened or reused and success is reported at once.
        if (mUDPSocket == null) {
            try {
                mUDPSocket = new DatagramSocket(ControlerClient.LOCAL_UDP_PORT);
                if (mListener != null) {
                    mListener.onSocketConnected(mConnectedModel);
                }
            } catch (SocketException e) {
                e.printStackTrace();
                PandaLog.e(TAG, "开启UDP端口失败" + e.getMessage());
                if (mListener != null) {
                    mListener.onSocketClosed(mConnectedModel);
                }

            }
        } else if (mListener != null) {
            mListener.onSocketConnected(mConnectedModel);
        }
    }

    @Override
    public void sendMessage(Message message) {
        // TCP 消息前加 4 字节长度头
        if (message.getType() == 1) {
            byte[] length = MathUtil.intToBytes(message.getLength());
            byte[] data = new byte[length.length + message.getLength()];
            System.arraycopy(length, 0, data, 0, length.length);
            System.arraycopy(message.getData(), 0, data, length.length, message.getLength());
            sendTcpMessage(data);
        }
        if (message.getType() == 2) {
            // Copies exactly getLength bytes so the datagram does not carry unused buffer space.
            byte[] data = new byte[message.getLength()];
            System.arraycopy(message.getData(), 0, data, 0, message.getLength());
            sendUdpPackage(data);
        }
    }

    private void sendTcpMessage(final byte[] data) {
        // Checked here and again on the pool thread, since the socket can be closed or replaced
        // before the task runs.
        if (mSocket == null || !mSocket.isConnected() || data == null) return;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = mSocket;
                if (s != null && s.isConnected()) {
                    try {
                        OutputStream output = s.getOutputStream();
                        output.write(data);
                        output.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void sendUdpPackage(final ConnectionModel connection, final byte[] datas) {
        if (connection == null || datas == null) return;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatagramSocket ds;
                synchronized (ClientConnector.this) {
                    // If listening failed to bind the port, there is no socket and the packet is
                    // silently dropped.
                    if (mUDPSocket == null) return;
                    ds = mUDPSocket;
                }
                try {
                    DatagramPacket dp = new DatagramPacket(datas, datas.length, InetAddress.getByName(connection.getIP()), connection.getPort());
                    ds.send(dp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Logged after the attempt whether or not the send succeeded.
                PandaLog.i(TAG, connection.getIP() + ":" + connection.getPort() + ":"
                        + new String(datas, 0, datas.length));

            }
        });
    }

    private void sendUdpPackage(byte[] datas) {
        // Goes to the current connected model; with none set, the null check in the overload drops
        // the data.
        sendUdpPackage(mConnectedModel, datas);
    }

    @Override
    public ConnectionModel getConnectedModel() {
        return mConnectedModel;
    }

}
