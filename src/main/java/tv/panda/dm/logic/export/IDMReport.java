package tv.panda.dm.logic.export;

/**
 * Reporting hook; every value, including the retry count, is passed as a string.
 */
public interface IDMReport {
    /**
     * 上报弹幕连接状态.
     *
     * @param rid 房间id
     * @param uid 登录用户id
     * @param ip 弹幕服务器地址
     * @param st 连接状态
     * @param retry 重试次数
     * @param reason 断开原因
     * @param err 错误详情
     */
    void report(String rid, String uid, String ip, String st, String retry, String reason, String err);

    void updateVideoStatus(String videoStatus);
}
