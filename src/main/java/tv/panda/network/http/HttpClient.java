/*
 * Runs text requests through NetworkHelper and hands each result to the listener on the main
 * thread. request either queues the work on a shared cached thread pool or runs it on the calling
 * thread. requestWithToken always queues a signed request. Both fill a buffer and post the outcome
 * through deliver. The static helpers URL-encode text as UTF-8.
 */
package tv.panda.network.http;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.panda.app.api.NetworkHelper;

/**
 * 文本请求：后台执行，结果在主线程交给 DanmakuListener，并带回请求的 tag
 */
public class HttpClient {
    public static final String CHARSET = "UTF-8";

    /**
     * One pool is shared by all instances; a cached pool starts threads as needed and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final NetworkHelper networkHelper;
    private final DanmakuListener listener;

    public HttpClient(NetworkHelper networkHelper, DanmakuListener listener) {
        this.networkHelper = networkHelper;
        this.listener = listener;
    }

    public void request(final String url, boolean async, final String tag) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                StringBuffer output = new StringBuffer();
                deliver(networkHelper.getText(url, output), output.toString(), tag);
            }
        };
        if (async) {
            EXECUTOR.execute(task);
        } else {
            // Synchronous mode blocks the caller for the network call, yet the listener still runs
            // later from a main-thread post rather than inside this call.
            task.run();
        }
    }

    public void requestWithToken(final String url, final String token) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                StringBuffer output = new StringBuffer();
                // The token doubles as the tag handed to the listener, so callers match responses
                // by token.
                deliver(networkHelper.getSigned(url, token, output), output.toString(), token);
            }
        });
    }

    private void deliver(final boolean result, final String content, final String tag) {
        // A new main-looper Handler per result; results from several pool threads can arrive in
        // any order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(result, content, tag);
            }
        });
    }

    public static String encode(String content) {
        try {
            // Null becomes an empty string, and an encoding error also returns empty text.
            return URLEncoder.encode(content == null ? "" : content, CHARSET);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeKeyword(String keyword) {
        // Surrounding whitespace is trimmed first, so " a b " is encoded as "a+b".
        return encode(keyword == null ? "" : keyword.trim());
    }
}
