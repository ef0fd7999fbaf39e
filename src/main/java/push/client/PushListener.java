package push.client;

import app.packet.Record;

import java.util.List;

/**
 * Callbacks run on the client's loop thread. key is the clientKey, rid or device hash plus "@"
 * plus channel. In onConnected, reconnect is the retry count before the bind succeeded.
 */
public interface PushListener {

    void onMessages(String key, List<Record> records);

    void onConnected(String key, int reconnect);

    /**
     * 连接丢失
     *
     * @param key 客户端应用标志
     * @param clue 异常原因
     * @return 是否需要进行下一步重连操作
     */
    boolean onConnectionLost(String key, Throwable clue);

    /**
     * 下一步重连操作
     *
     * @param key 客户端应用标志
     * @param time 第几次重连
     * @return 是否需要继续下一步重连操作
     */
    boolean onRetry(String key, int time);
}
