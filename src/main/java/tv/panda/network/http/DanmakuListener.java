/*
 * Single callback that receives success, the response text and the request's tag.
 */
package tv.panda.network.http;

/**
 * HttpClient 请求结果回调（主线程）
 */
public interface DanmakuListener {
    boolean onResponse(boolean result, String content, String tag);
}
