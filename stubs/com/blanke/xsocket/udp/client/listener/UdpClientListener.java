// Stand-in for XAndroidSocket's UdpClientListener (com.blanke.xsocket, not on any registry here).
// Callbacks come on the caller's or the client's own threads.
package com.blanke.xsocket.udp.client.listener;

import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;

public interface UdpClientListener {
    void onStarted(XUdp udp);

    void onStoped(XUdp udp);

    void onSended(XUdp udp, UdpMsg udpMsg);

    void onReceive(XUdp udp, UdpMsg udpMsg);

    void onError(XUdp udp, String msg, Exception e);
}
