/*
 * Carries a connection state change: one of the three event codes, a bound id, a retry count and
 * an optional cause.
 */
package tv.panda.dm.logic.event;

public class ConnectionEvent {
    public static final int CONN_ESTABLISHED = 0;
    public static final int CONN_FAILED = 1;
    public static final int CONN_LOST = 2;
    /** 事件. */
    public final int event;
    /** 额外数据. */
    public final String bindId;
    public final int retry;
    /**
     * The only non-final field, so the cause may be replaced after construction.
     */
    public Throwable cause = null;

    /**
     * 创建实例.
     *
     * @param event 事件
     * @param bindId 额外数据
     */
    public ConnectionEvent(final int event, final String bindId, final int retry, final Throwable cause) {
        this.event = event;
        this.bindId = bindId;
        this.retry = retry;
        this.cause = cause;
    }
}
