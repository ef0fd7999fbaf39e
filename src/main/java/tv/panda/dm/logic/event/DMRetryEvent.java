package tv.panda.dm.logic.event;

/**
 * 弹幕连接事件.
 */
public class DMRetryEvent {

    public static final int CONN_ESTABLISHED = 0;
    public static final int CONN_FAILED = 1;
    /** 事件. */
    public final int event;
    public final int retry;
    public final int code;

    /**
     * 创建实例.
     *
     * @param event 事件
     * @param retry 重试次数
     * @param code 错误码
     */
    public DMRetryEvent(final int event, final int retry, final int code) {
        // All fields are final, so a new event is built for every retry.
        this.event = event;
        this.retry = retry;
        this.code = code;
    }
}
