/*
 * Packet holder in which length records how many bytes of data count, which need not be the whole
 * array.
 */
package tv.panda.mob.controler.base.model;

/**
 * 收发的一个数据包：对方地址、类型（1 为 TCP，2 为 UDP）和数据
 */
public class Message {
    private String ip;
    private int port;
    private int type;
    private byte[] data;
    private int length;

    public Message(String ip, int port, int type, byte[] data) {
        // The full array length is used as the length; a null array fails here with
        // NullPointerException because its length is read.
        this(ip, port, type, data, data.length);
    }

    public Message(String ip, int port, int type, byte[] data, int length) {
        this.ip = ip;
        this.port = port;
        this.type = type;
        this.data = data;
        // The array is stored as given, so later changes by the caller show through getData.
        this.length = length;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
