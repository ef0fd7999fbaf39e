/*
 * Receives connection and data callbacks and forwards each to the bound SendCallback, which is
 * held only weakly. When no callback is bound or it has been collected, connect and message events
 * are dropped and the two boolean methods return true.
 */
package tv.panda.dm.riven;

import java.lang.ref.WeakReference;

import tv.panda.dm.logic.DMConst;
import tv.panda.dm.logic.sender.SendCallback;

public class RivenHandler {
    // 发送消息的回调接口, 防止引起内存泄露, 采用弱引用的方式
    WeakReference<SendCallback> callback = null;

    /**
     * 获取回调, 未设置或已回收时返回null.
     */
    SendCallback getCallback() {
        // callback is null until bindCallback runs, and get() turns null once the referent is
        // collected.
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
            // The failure type passed on is always the unknown-failure constant; errCode goes
            // along as the detail.
            return getCallback().onConnectFailed(roomId, DMConst.DM_E_CODE_CONN_FAILED_UNKNOWN, errCode);
        }
        return true; // 默认返回允许连接
    }

    /**
     * 处理断开连接回调.
     */
    public boolean connectionLost(String roomId, int errCode, String cause) {
        if (getCallback() != null) {
            int type = DMConst.DM_E_CODE_CONN_LOST_UNKNOWN;
            // 按错误码高16位映射为上报类型
            switch (errCode & DMConst.DM_E_CODE_GET_CODE) {
                case 0: {
                    // Returns before the callback is invoked, so no loss is reported for a zero
                    // code.
                    return false; // 错误码为0表示没有错误
                }
                case 0xf2010000: {
                    type = DMConst.DM_E_CODE_CONN_LOST_PING_TIMEOUT;
                } break;
                case 0xf2020000:
                case 0xf2030000:
                case 0xf2040000: {
                    type = DMConst.DM_E_CODE_CONN_LOST_IO_EXCEPTION;
                } break;
                case 0xf2050000: {
                    // The bind-failure type keeps the detail bits of errCode ORed in, unlike the
                    // other types.
                    type = DMConst.DM_E_CODE_CONN_LOST_BIND_FAILED | (errCode & DMConst.DM_E_CODE_GET_DETAIL);
                } break;
                case 0xf2060000:
                case 0xf2070000: {
                    type = DMConst.DM_E_CODE_CONN_LOST_PARSE_EXCEPTION;
                } break;
                // Unlisted codes keep the unknown-loss type set above.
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
        // Decodes the bytes with the platform default charset, even when no callback will consume
        // them.
        String payload = new String(message);
        if (getCallback() != null) {
            getCallback().onMessage(rid, payload);
        }
    }
}
