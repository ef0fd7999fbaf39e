// Stand-in for XAndroidSocket's UdpMsg (com.blanke.xsocket, not on any registry here): one datagram and its peer.
package com.blanke.xsocket.udp.client.bean;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;

public class UdpMsg extends TcpMsg {
    public UdpMsg(byte[] data, TargetInfo target, MsgType type) {
        super(data, target, type);
    }
}
