package tv.panda.dm.riven;

import tv.panda.dm.logic.sender.SendCallback;

/**
 * Owns one Riven and the handler that routes its native callbacks.
 */
public class RivenClient {
    private Riven       riven   = null;
    private RivenHandler handler = null;

    public RivenClient() {
        handler = new RivenHandler();
        riven = new Riven(handler);
    }

    /**
     * 启动连接.
     * @return 0成功，非0表示错误码
     */
    public int start() {
        return riven.start();
    }

    /**
     * 初始化.
     *
     * @param roomId
     * @param addrs
     * @param islb
     * @param rid
     * @param authorization
     * @param platform
     * @param version
     * @param deviceId
     * @param sign
     * @param callback 发送数据回调
     * @return 0成功
     */
    public int initialize(final String roomId, final String groupId, final String[] addrs, final String islb, final String rid,
            final String authorization, final String platform, final String version, final String deviceId, final String sign,
            final boolean lowLatency,final SendCallback callback) {
        // The handler keeps only a weak reference, so the caller must keep the callback alive.
        handler.bindCallback(callback);

        // Timeouts are set before init. Low latency uses ping 10 and reconnect 0.5; otherwise 60
        // and 8.0.
        if (lowLatency) {
            riven.setTimeoutPing(10);
            riven.setTimeoutReconn(0.5f);
        } else {
            riven.setTimeoutPing(60);
            riven.setTimeoutReconn(8.0f);
        }
        // Arguments are passed positionally to the native init, whose parameter names differ from
        // these.
        return riven.init(roomId, groupId, addrs, islb, rid, authorization, platform, version, deviceId, sign);
    }

    /**
     * 断开连接.
     * @return 0成功，非0表示错误码
     */
    public int stop() {
        return riven.stop();
    }

    /**
     * 获得IP列表.
     */
    public String getAllIps(){
        return riven.getAllIpString();
    }
}
