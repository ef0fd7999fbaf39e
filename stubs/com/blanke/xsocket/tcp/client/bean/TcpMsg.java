// Stand-in for XAndroidSocket's TcpMsg (com.blanke.xsocket, not on any registry here): bytes sent to or received from a peer.
package com.blanke.xsocket.tcp.client.bean;

public class TcpMsg {
    public enum MsgType {
        Send, Receive
    }

    private final byte[] sourceDataBytes;
    private final TargetInfo target;
    private final MsgType msgType;

    public TcpMsg(byte[] data, TargetInfo target, MsgType type) {
        this.sourceDataBytes = data;
        this.target = target;
        this.msgType = type;
    }

    public byte[] getSourceDataBytes() {
        return sourceDataBytes;
    }

    public TargetInfo getTarget() {
        return target;
    }
}
