/*
 * Runs a UDP listener, an optional TCP server and an outgoing message queue, each loop on its own
 * thread from a shared pool. Incoming UDP datagrams and length-prefixed TCP frames become Message
 * objects handed to the ConnectorListener through onPackage, typed 2 for UDP and 1 for TCP.
 * Outgoing messages are queued in Sender, which writes each one to the accepted TCP connection
 * with the same address and port or sends it as a datagram from the UDP socket. The volatile
 * listening flags are set under the instance lock; clearing them ends the loops, and a loop that
 * finds its flag already set exits, so only one loop of each kind keeps running. Listener
 * callbacks are null-checked, so events that happen before setup are not reported.
 */
package tv.panda.mob.controler.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.panda.mob.controler.base.model.Message;
import tv.panda.mob.controler.base.utils.MathUtil;
import tv.panda.mob.controler.base.utils.PandaLog;

/**
 * 网络连接服务器
 */
class ServerConnector implements IServerConnector{

    public static final String TAG = "ServerConnector";

    private ServerSocket mTCPSocket;
    private DatagramSocket mUDPSocket;
    /**
     * One Sender instance is reused; openSending may submit it again, and its run returns at once
     * if isSenderOpening is already true.
     */
    private Sender mSender = new Sender();//发送队列
    private ConnectorListener mConnectorListener;
    /**
     * Synchronized because the accept thread adds runners, runner threads remove themselves, and
     * Sender reads the list; readers iterate over a copy.
     */
    private List<SocketRunner> mSocketRunners = Collections.synchronizedList(new ArrayList<SocketRunner>());
    /**
     * With a SynchronousQueue, each execute hands the task to an idle thread or starts a new one,
     * up to an unbounded maximum, so every blocking loop (UDP, TCP accept, sender, one per
     * connection) gets its own thread instead of waiting in a queue; threads beyond five that sit
     * idle end after one second.
     */
    private ThreadPoolExecutor mExecutor=new ThreadPoolExecutor(5,Integer.MAX_VALUE,1, TimeUnit.SECONDS,new SynchronousQueue<Runnable>());
    /**
     * Read without locking by the loop conditions on other threads; the stop methods end a loop by
     * clearing its flag.
     */
    private volatile boolean isTCPListening;
    private volatile boolean isUDPListening;
    private volatile boolean isSenderOpening;

    /**
     *
     * @param connectorListener
     * 设置监听器
     */
    @Override
    public void setup(ConnectorListener connectorListener){
        mConnectorListener=connectorListener;
    }

    /**
     *
     * @param udpPort udp 端口号
     * @param tcpEnable 是否开启tcp
     * @param tcpPort tcp端口号
     */
    @Override
    public void listen(int udpPort, boolean tcpEnable, int tcpPort) {
        // UDP is opened on every call; calling again with the same port while listening keeps the
        // running loop, while a different port replaces the socket.
        listenUDP(udpPort);

        if(tcpEnable) {
            listenTCP(tcpPort);
        }else{
            stopListenTCP();
        }
        openSending();

    }

    private void openSending() {
        // Only a fast path: Sender.run repeats this check under its own lock, so a duplicate
        // submission just returns.
        if(isSenderOpening){
            return;
        }
        mExecutor.execute(mSender);
    }

    private void listenTCP(int port) {
        ServerSocket socket = mTCPSocket;
        // The running server is kept only if it is on the requested port and still open; otherwise
        // it and all accepted connections are closed first.
        if(isTCPListening&&(socket != null&&socket.getLocalPort()==port&&!socket.isClosed())){
            PandaLog.w(TAG,"tcp已经开启了，不能重复开启");
            return;
        }
        stopListenTCP();//先关闭之前的连接

        try {
            // If binding fails, mTCPSocket stays null and no accept thread starts, so
            // onTCPServerOn never fires.
            mTCPSocket=new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            PandaLog.e(TAG,"开启TCP socket失败");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts with the socket current at submit time; the loop rereads mTCPSocket each
                // turn, so setting it to null ends the loop.
                ServerSocket socket=mTCPSocket;
                // A second accept thread that finds the flag already set returns without any
                // callbacks.
                synchronized (ServerConnector.this){
                    if(isTCPListening){
                        return;
                    }
                    isTCPListening=true;
                }

                if(mConnectorListener !=null){
                    mConnectorListener.onTCPServerOn();
                }
                while (isTCPListening && socket!=null && !socket.isClosed()){
                    try {
                        // Blocks until a client connects; closing the ServerSocket makes accept
                        // throw, after which the loop condition is checked again.
                        Socket s=socket.accept();
                        // Each connection gets its own reader thread and is registered so Sender
                        // can find it by remote address and port.
                        SocketRunner runner=new SocketRunner(s);
                        mSocketRunners.add(runner);
                        mExecutor.execute(runner);
                        if(mConnectorListener!=null){
                            mConnectorListener.onSocketConnected(s.getInetAddress().getHostAddress(),s.getPort());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket=mTCPSocket;
                }
                // The flag is cleared when the loop ends, then the listener is told the server is
                // off.
                synchronized (ServerConnector.this){
                    isTCPListening=false;
                }
                if(mConnectorListener != null){
                    mConnectorListener.onTCPServerOff();
                }
            }
        });
    }

    private  void listenUDP(int port){
        // getUDPPort reads the current socket, returning 0 when there is none.
        if(isUDPListening && getUDPPort()==port){
            PandaLog.w(TAG,"udp已经开启了，而且是原来的端口，不能重复开启");
            return;
        }
        // Closing the old socket makes its blocked receive throw, which lets the old loop end.
        stopListenUDP();//先关闭之前的连接

        try {
            mUDPSocket=new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
            PandaLog.e(TAG,"开启UDPsocket失败");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This loop keeps using the socket it captured, even after mUDPSocket is replaced.
                DatagramSocket socket = mUDPSocket;
                if(socket==null){
                    return;
                }

                synchronized (ServerConnector.this){
                    if (isUDPListening){
                        return;
                    }
                    isUDPListening=true;
                }
                if(mConnectorListener !=null){
                    mConnectorListener.onUDPServerOn();
                }

                PandaLog.d(TAG,"udp 服务开启监听");
                while (isUDPListening&&!socket.isClosed()){
                    // A fresh 1024-byte buffer for each receive; a longer datagram is cut to 1024
                    // bytes, and getLength gives the count actually received.
                    DatagramPacket packet=new DatagramPacket(new byte[1024], 1024);
                    try {
                        PandaLog.i(TAG, "正在监听...");
                        socket.receive(packet);

                        // 2 = udp 消息类型
                        handPackage(packet.getAddress().getHostAddress(),packet.getPort(),2,packet.getData(),packet.getLength());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                synchronized (ServerConnector.this){
                    // Only cleared if this loop's socket is still current, so an old loop ending
                    // after a restart does not clear the flag the new loop set.
                    if(mUDPSocket==socket) isUDPListening=false;
                }
                PandaLog.d(TAG, "udp 服务停止监听");
                if(mConnectorListener != null){
                    mConnectorListener.onUDPServerOff();
                }
            }
        });
    }

    /**
     * 停止监听
     */
    @Override
    public void stopListen() {
        stopListenUDP();
        stopListenTCP();
        // Clearing the flag and notifying wakes a Sender blocked in wait, which then leaves its
        // loop and clears the queue.
        isSenderOpening=false;
        synchronized (mSender){
            mSender.notifyAll();
        }
    }

    /**
     * 发送包
     *
     * @param msg
     */
    @Override
    public void send(Message msg) {
        mSender.send(msg);
    }

    /**
     * 关闭udp
     */
    private void stopListenUDP(){
        // Closed before clearing the flag so a blocked receive wakes up.
        DatagramSocket socket=mUDPSocket;
        if(socket!=null){
            socket.close();
        }
        synchronized (ServerConnector.this){
            isUDPListening =false;//关闭循环接受
        }
        mUDPSocket=null;
    }

    /**
     * 关闭所有tcp的连接
     */
    private void stopListenTCP(){
        ServerSocket socket=mTCPSocket;
        if(socket!=null){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (ServerConnector.this){
            isTCPListening=false;//关闭循环接受
        }
        mTCPSocket=null;
        // Iterates a copy because runner threads remove themselves from the list through
        // socketClosed while this loop runs.
        for(SocketRunner runner:new ArrayList<>(mSocketRunners)){
            runner.close();
        }
        mSocketRunners.clear();
    }


    /**
     * type is 1 for TCP frames and 2 for UDP datagrams.
     */
    private void handPackage(String host,int port,int type,byte[] data,int dataLen){
        if(mConnectorListener!=null){
            mConnectorListener.onPackage(new Message(host,port,type,data,dataLen));
        }
    }

    /**
     * 是否开启了UDP
     */
    @Override
    public boolean isUDPListening() {
        return isUDPListening;
    }

    @Override
    public boolean isTCPListening() {
        return isTCPListening;
    }

    @Override
    public int getTCPPort() {
        // 0 means no TCP server socket exists.
        return mTCPSocket==null?0:mTCPSocket.getLocalPort();
    }

    @Override
    public int getUDPPort() {
        return mUDPSocket==null?0:mUDPSocket.getLocalPort();
    }

    /**
     * Called from a runner's own code when its read loop ends, its constructor fails or a write
     * fails.
     */
    private void socketClosed(SocketRunner runner) {
        PandaLog.d(TAG, runner.mHost + ":" + runner.mPort + "关闭连接");
        mSocketRunners.remove(runner);
        if (mConnectorListener != null) {
            mConnectorListener.onSocketClosed(runner.mHost, runner.mPort);
        }
    }

    /**
     * 发送消息队列
     */
    private class Sender implements Runnable {
        /**
         * Non-blocking queue so send never waits; the Sender's own monitor is used only to signal
         * new items.
         */
        private Queue<Message> mMessage=new ConcurrentLinkedQueue<>();

        @Override
        public void run() {
            // Under the lock, so a second submitted run sees the flag and returns.
            synchronized (this){
                if(isSenderOpening){
                    return;
                }
                isSenderOpening=true;
            }
            PandaLog.w(TAG,"sending 开启了");
            while (isSenderOpening){
                synchronized (this) {
                    // Waits only while the queue is empty; send offers before notifying under this
                    // same lock, so a message added before this check is seen here and one added
                    // after it triggers notify.
                    if(isSenderOpening&&mMessage.size()==0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
                // poll may return null after a wake-up caused by stopListen or an interrupt.
                Message message =mMessage.poll();
                if(message!=null){
                  // 1 = tcp, 2 = udp
                  if(message.getType()==1){
                      if(sendTcp(message.getIp(),message.getPort(),message.getData()) && mConnectorListener!=null){
                          mConnectorListener.onMessageSended(message);
                      }
                  }
                    if(message.getType()==2){
                        if(sendUdp(message.getIp(),message.getPort(),message.getData())&&mConnectorListener!=null){
                            mConnectorListener.onMessageSended(message);
                        }
                    }
                }
            }
            synchronized (this){
                isSenderOpening=false;
            }
            PandaLog.w(TAG,"sending 关闭了");

            mMessage.clear();
        }

        private boolean sendTcp(String ip, int port, byte[] data) {
            SocketRunner socketRunner = null;
            // The first connection whose remote address and port match is used; with no match,
            // sendTcp returns false.
            for (SocketRunner item : new ArrayList<>(mSocketRunners)) {
                if (item.mSocket.getInetAddress().getHostAddress().equals(ip) && item.mSocket.getPort() == port) {
                    //找到匹配的连接
                    socketRunner = item;
                    break;
                }
            }
            return socketRunner != null && socketRunner.write(data);
        }

        private boolean sendUdp(String ip, int port, byte[] data) {
            boolean result=false;
            DatagramSocket udp;
            // Takes a snapshot of the socket; if UDP is not open, the message is reported as not
            // sent.
            synchronized (ServerConnector.this){
                if(mUDPSocket==null){
                    return result;
                }
                udp=mUDPSocket;
            }
            try {
                // InetAddress.getByName may resolve a host name; a lookup failure is an
                // IOException, so the result stays false.
                udp.send(new DatagramPacket(data,data.length, InetAddress.getByName(ip),port));
                result=true;
                // Logs the payload decoded with the platform default charset.
                PandaLog.i(TAG,ip+":"+port+":"+new String(data));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        void send(Message msg){
            // Offers before notifying so the woken sender finds the message.
            mMessage.offer(msg);
            synchronized (this){
                notify();
            }
        }
    }

    /**
     * 保持tcp长连接
     */
    private class SocketRunner implements Runnable {
        String mHost;
        int mPort;
        Socket mSocket;
        private InputStream mInputStream;
        private OutputStream mOutputStream;
        /**
         * Set only when the constructor obtains both streams; close does not reset it.
         */
        private boolean mIsConnected;


        SocketRunner(Socket s) {
            mSocket = s;
            try {
                mHost = mSocket.getInetAddress().getHostAddress();
                mPort = mSocket.getPort();
                mInputStream = mSocket.getInputStream();
                mOutputStream = mSocket.getOutputStream();
                mIsConnected = true;
            } catch (IOException e) {
                e.printStackTrace();
                //连接异常需要关闭连接
                close();
                // The accept loop still registers and runs this runner; run then skips its read
                // loop because mIsConnected is false.
                socketClosed(this);
            }

        }

        @Override
        public void run() {
            PandaLog.d(TAG, mHost + ":" + mPort + "开启监听");
            byte[] head = new byte[4];
            // A read blocked inside the loop only returns once the socket is closed, for example
            // by stopListenTCP.
            while (isTCPListening&&mIsConnected) {//不断循环读取

                /**
                 message格式：长度（4个字节）+数据
                 **/
                int headLen = 0;
                try {
                    int read;
                    // read may return fewer than 4 bytes, so it is repeated until the header is
                    // complete or the stream ends with -1.
                    while (headLen < 4 && (read = mInputStream.read(head, headLen, 4 - headLen)) != -1) {
                        headLen += read;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                if (headLen != 4) {
                    break;
                }
                // Length is decoded with MathUtil.bytesToInt, the counterpart of the
                // MathUtil.intToBytes prefix written in write.
                int dataLen = MathUtil.bytesToInt(head, 0);
                PandaLog.d(TAG, "dataLength:" + dataLen);
                // A zero-length frame carries no data and is treated as a heartbeat.
                if (dataLen == 0) {
                    //心跳包，继续读取
                    continue;
                }

                // A header outside 0 to 65535, such as 70000 or a negative value, is taken as a
                // corrupt stream and closes the connection instead of allocating the array.
                if (dataLen < 0 || dataLen > 65535) {
                    //数据通道错乱了需要关闭释放通道
                    break;
                }
                //读取数据
                byte[] data = new byte[dataLen];
                int len = 0;
                try {
                    // Keeps reading until dataLen bytes arrive; end of stream leaves len short.
                    do {
                        int read = mInputStream.read(data, len, dataLen - len);
                        if (read < 0) {
                            //连接已断开
                            break;
                        }
                        len += read;
                    } while (len != dataLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Catches both an early end of stream and an IOException during the body read.
                if (len != dataLen) {
                    //数据通道错乱了需要关闭释放通道
                    break;
                }

                //处理数据，1 = tcp 消息类型
                handPackage(mHost,mPort,1,data,dataLen);
            }

            //结束连接
            PandaLog.d(TAG, mHost + ":" + mPort + "结束监听了");
            close();
            socketClosed(this);
        }

        public boolean write(byte[] data) {
            boolean result=false;
            if(mIsConnected) {
                try {
                    // Same framing as the read side: a 4-byte length, then the data.
                    mOutputStream.write(MathUtil.intToBytes(data.length));
                    mOutputStream.write(data);
                    mOutputStream.flush();
                    result=true;
                } catch (IOException e) {
                    e.printStackTrace();
                    //断开连接
                    close();
                    socketClosed(this);
                }
            }
            return result;
        }

        /**
         * 关闭连接
         */
        public void close() {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



}
