/*
 * Checked exception that carries only a message, thrown for protocol errors.
 */
package push.client.compress;

/**
 * 推送协议错误，如服务端选择了客户端不支持的压缩方式
 */
public class PushProtocolException extends Exception {

    public PushProtocolException(String message) {
        super(message);
    }
}
