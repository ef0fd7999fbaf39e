// Stand-in for XAndroidSocket's XUdp (com.blanke.xsocket, not on any registry here): a working UDP client on java.net.
// startUdpServer() binds the configured local port and receives on its own thread; sendMsg() sends from that socket on
// a sender thread. Listeners are called on the caller's thread (start/stop) or on those threads.
package com.blanke.xsocket.udp.client;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XUdp {
    private static final int BUFFER_SIZE = 64 * 1024;

    private UdpClientConfig config = new UdpClientConfig.Builder().create();
    private final List<UdpClientListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private volatile DatagramSocket socket;

    public static XUdp getUdpClient() {
        return new XUdp();
    }

    public void config(UdpClientConfig config) {
        this.config = config;
    }

    public void addUdpClientListener(UdpClientListener listener) {
        listeners.add(listener);
    }

    public void removeUdpClientListener(UdpClientListener listener) {
        listeners.remove(listener);
    }

    public void startUdpServer() {
        if (socket != null) {
            return;
        }
        final DatagramSocket s;
        try {
            s = new DatagramSocket(config.getLocalPort());
            s.setBroadcast(true);
        } catch (IOException e) {
            notifyError("start failed", e);
            return;
        }
        socket = s;
        for (UdpClientListener l : listeners) {
            l.onStarted(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!s.isClosed()) {
                    DatagramPacket p = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                    try {
                        s.receive(p);
                    } catch (IOException e) {
                        break;
                    }
                    UdpMsg msg = new UdpMsg(Arrays.copyOf(p.getData(), p.getLength()),
                            new TargetInfo(p.getAddress().getHostAddress(), p.getPort()), TcpMsg.MsgType.Receive);
                    for (UdpClientListener l : listeners) {
                        l.onReceive(XUdp.this, msg);
                    }
                }
            }
        }, "XUdp").start();
    }

    public void stopUdpServer() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
            for (UdpClientListener l : listeners) {
                l.onStoped(this);
            }
        }
    }

    public void sendMsg(final UdpMsg msg) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                DatagramSocket s = socket;
                if (s == null) {
                    notifyError("not started", null);
                    return;
                }
                byte[] data = msg.getSourceDataBytes();
                try {
                    s.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(msg.getTarget().getIp()), msg.getTarget().getPort()));
                } catch (IOException e) {
                    notifyError("send failed", e);
                    return;
                }
                for (UdpClientListener l : listeners) {
                    l.onSended(XUdp.this, msg);
                }
            }
        });
    }

    private void notifyError(String msg, Exception e) {
        for (UdpClientListener l : listeners) {
            l.onError(this, msg, e);
        }
    }
}
