/*
 * Callback with a success flag, the response text and a message chosen by the caller.
 */
package tv.panda.statistic.rbistatistics.net;

/**
 * 请求结果回调
 */
public interface ConfigCallback {
    boolean onRequestResult(boolean success, String result, String msg);
}
