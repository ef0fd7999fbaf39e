/*
 * Constants for the 弹幕 service: status strings, a retry limit, disconnect causes, packed 32-bit
 * error codes with their masks, and protocol implementation ids.
 */
package tv.panda.dm.logic;

/**
 * 弹幕相关的一些常量.
 */
public class DMConst {

    /**
     * 弹幕服务状态.
     */
    public static final String DANMU_STATUS_CONNECT_OK = "1";
    /**
     * Statuses are decimal strings in which odd values report a step's success and the next even
     * value its failure, with 10 for a lost connection.
     */
    public static final String DANMU_STATUS_CONNECT_FAIL = "2";
    public static final String DANMU_STATUS_SIGN_OK = "3";
    public static final String DANMU_STATUS_SIGN_FAIL = "4";
    public static final String DANMU_STATUS_MAIN_ADDR_OK = "5";
    public static final String DANMU_STATUS_MAIN_ADDR_FAIL = "6";
    public static final String DANMU_STATUS_BACK_ADDR_OK = "7";
    public static final String DANMU_STATUS_BACK_ADDR_FAIL = "8";
    public static final String DANMU_STATUS_CONNECT_LOST = "10";

    /**
     * 连接服务失败时的最大内部重试次数.
     */
    public static final int DANMU_MAX_RETRY = 6;


    /**
     * 连接断开的原因.
     */
    public static final String LOST_CAUSE_UNKNOWN = "0";
    /**
     * Disconnect causes are strings like the statuses, with 0 meaning unknown.
     */
    public static final String LOST_CAUSE_PING_TIMEOUT = "1";
    public static final String LOST_CONNECTION_BREAK = "2";
    public static final String LOST_BIND_FAILED = "3";

    /**
     * 错误码高2个字节表示错误类型（用DM_E_CODE_GET_CODE取出），
     * 低2个字节保留更细粒度的错误标识（用DM_E_CODE_GET_DETAIL取出）.
     */
    public static final int DM_E_CODE_GET_CODE = 0xFFFF0000;
    /**
     * Worked example: PING_TIMEOUT 0x03010000 with detail 0x0005 gives 0x03010005; masking with
     * GET_CODE yields 0x03010000 and with GET_DETAIL yields 0x0005.
     */
    public static final int DM_E_CODE_GET_DETAIL = 0x0000FFFF;

    /**
     * 最高字节表示错误的上下文：
     * 1、获取信息；
     * 2、连接失败；
     * 3、连接丢失.
     */
    // 接口返回错误
    public static final int DM_E_CODE_INFO_FAILED_CONTENT = 0x01010000;
    // HTTP请求失败
    public static final int DM_E_CODE_INFO_FAILED_HTTP = 0x01000000;
    // 数据转换失败
    public static final int DM_E_CODE_INFO_FAILED_DATA = 0x01020000;
    // 未知错误
    public static final int DM_E_CODE_CONN_FAILED_UNKNOWN = 0x02000000;

    // 丢失绑定
    public static final int DM_E_CODE_CONN_LOST_BIND_FAILED = 0x03020000;
    // IO异常
    public static final int DM_E_CODE_CONN_LOST_IO_EXCEPTION = 0x03030000;
    // 解析异常
    public static final int DM_E_CODE_CONN_LOST_PARSE_EXCEPTION = 0x03040000;
    // 主动PING超时
    public static final int DM_E_CODE_CONN_LOST_PING_TIMEOUT = 0x03010000;
    // 未识别
    public static final int DM_E_CODE_CONN_LOST_UNKNOWN = 0x03000000;



    /**
     * 弹幕协议栈的实现版本.
     */
    public static final int PROTOCOL_IMPL_JAVA_DEFAULT = 1;
    /**
     * DMDispatchWrapper stores the chosen id and passes it unchanged to each DanmakuConnection it
     * builds.
     */
    public static final int PROTOCOL_IMPL_CPP_YOUNG_BIRD = 2;

}
