package tv.panda.dm.logic.export;

public interface IDMReport {
    /**
     * 通知服务端，屏蔽了一条弹幕或一个用户.
     *
     * @param rid 弹幕发送者id
     * @param mid 弹幕id
     * @param src 弹幕来源
     * @param report 屏蔽还是举报
     * @param action 屏蔽关键词还是屏蔽用户
     * @param key 关键词
     * @param name 用户名
     */
    void report(String rid, String mid, String src, String report, String action, String key, String name);

    void updateVideoStatus(String videoStatus);
}
