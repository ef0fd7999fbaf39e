// Stand-in for XAndroidSocket's XTcpClient (com.blanke.xsocket, not on any registry here): a working TCP client on
// java.net. connect() and sendMsg() run on the client's own threads; each message read from the peer is cut out by the
// config's stick-package helper (null from it ends the connection). Listeners are called on those threads.
package com.blanke.xsocket.tcp.client;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.tcp.client.listener.TcpClientListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XTcpClient {
    private final TargetInfo targetInfo;
    private final TcpConnConfig config;
    private final List<TcpClientListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private volatile Socket socket;
    private boolean connected;

    private XTcpClient(TargetInfo targetInfo, TcpConnConfig config) {
        this.targetInfo = targetInfo;
        this.config = config;
    }

    public static XTcpClient getTcpClient(TargetInfo targetInfo, TcpConnConfig config) {
        return new XTcpClient(targetInfo, config);
    }

    public TargetInfo getTargetInfo() {
        return targetInfo;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void addTcpClientListener(TcpClientListener listener) {
        listeners.add(listener);
    }

    public void removeTcpClientListener(TcpClientListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                socket = s;
                InputStream in;
                try {
                    s.connect(new InetSocketAddress(targetInfo.getIp(), targetInfo.getPort()), config.getConnTimeout());
                    in = s.getInputStream();
                } catch (IOException e) {
                    closeSocket(s);
                    for (TcpClientListener l : listeners) {
                        l.onDisconnected(XTcpClient.this, "connect failed", e);
                    }
                    return;
                }
                synchronized (XTcpClient.this) {
                    connected = true;
                }
                for (TcpClientListener l : listeners) {
                    l.onConnected(XTcpClient.this);
                }
                while (isConnected()) {
                    byte[] data = config.getStickPackageHelper().execute(in);
                    if (data == null) {
                        break;
                    }
                    for (TcpClientListener l : listeners) {
                        l.onReceive(XTcpClient.this, new TcpMsg(data, targetInfo, TcpMsg.MsgType.Receive));
                    }
                }
                close("read end", null);
            }
        }, "XTcpClient").start();
    }

    public void sendMsg(final byte[] data) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (!isConnected() || s == null) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    close("send failed", e);
                    return;
                }
                for (TcpClientListener l : listeners) {
                    l.onSended(XTcpClient.this, new TcpMsg(data, targetInfo, TcpMsg.MsgType.Send));
                }
            }
        });
    }

    public void disconnect() {
        close("disconnect", null);
    }

    private void close(String msg, Exception e) {
        boolean was;
        synchronized (this) {
            was = connected;
            connected = false;
        }
        closeSocket(socket);
        if (was) {
            for (TcpClientListener l : listeners) {
                l.onDisconnected(this, msg, e);
            }
        }
    }

    private static void closeSocket(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
