package tv.panda.dm.riven;

import java.lang.ref.WeakReference;

import tv.panda.dm.logic.sender.SendCallback;

public class RivenHandler {
    // 发送消息的回调接口, 防止引起内存泄露, 采用弱引用的方式
    WeakReference<SendCallback> callback = null;

    /**
     * 获取回调, 未设置或已回收时返回null.
     */
    SendCallback getCallback() {
        return callback != null ? callback.get() : null;
    }

    /**
     * 设置回调.
     *
     * @param cb 回调
     */
    public void bindCallback(final SendCallback cb) {
        callback = new WeakReference<SendCallback>(cb);
    }

    /**
     * 处理连接成功回调.
     */
    public void connectionEstablished(String roomId, int count) {
        if (getCallback() != null) {
            getCallback().onConnected(roomId, count);
        }
    }

    /**
     * 处理连接失败回调.
     */
    public boolean connectionFailed(String roomId, int count, int errCode) {
        if (getCallback() != null) {
            return getCallback().onConnectFailed(roomId, 33554432, errCode);
        }
        return true; // 默认返回允许连接
    }

    /**
     * 处理断开连接回调.
     */
    public boolean connectionLost(String roomId, int errCode, String cause) {
        if (getCallback() != null) {
            int type = 0x03000000;
            // 按错误码高16位映射为上报类型
            switch (errCode & 0xffff0000) {
                case 0: {
                    return false; // 错误码为0表示没有错误
                }
                case 0xf2010000: {
                    type = 0x03010000;
                } break;
                case 0xf2020000:
                case 0xf2030000:
                case 0xf2040000: {
                    type = 0x03030000;
                } break;
                case 0xf2050000: {
                    type = 0x03020000 | (errCode & 0x0000ffff);
                } break;
                case 0xf2060000:
                case 0xf2070000: {
                    type = 0x03040000;
                } break;
                default: {
                } break;
            }
            return getCallback().onConnectionLost(roomId, type);
        }
        return true; // 默认返回允许连接
    }

    /**
     * 处理服务器发回的数据.
     */
    public void messageArrived(final String rid, final byte[] message) {
        String payload = new String(message);
        if (getCallback() != null) {
            getCallback().onMessage(rid, payload);
        }
    }
}
