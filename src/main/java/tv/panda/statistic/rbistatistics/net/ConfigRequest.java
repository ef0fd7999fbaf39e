/*
 * Runs one GET per call on a new thread and reports success, the response text and a label to the
 * callback. request labels the result with its key. send labels it with the URL and also fills the
 * caller's buffer.
 */
package tv.panda.statistic.rbistatistics.net;

/**
 * 后台 GET 请求，结果交给 ConfigCallback
 */
public class ConfigRequest {
    private final HttpClient client;
    private final ConfigCallback callback;

    public ConfigRequest(HttpClient client, ConfigCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    /** 请求配置，回调的 msg 为 key */
    public void request(String url, String key) {
        execute(url, null, key);
    }

    /** 发送打点，回调的 msg 为 url */
    public void send(String url, StringBuffer out) {
        execute(url, out, url);
    }

    private void execute(final String url, final StringBuffer out, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A caller's buffer gets the response appended on the worker thread, so the caller
                // should read it only after the callback runs.
                StringBuffer sb = out == null ? new StringBuffer() : out;
                boolean success = client.request(url, sb);
                if (callback != null) {
                    // The callback is optional and runs on the worker thread.
                    callback.onRequestResult(success, sb.toString(), msg);
                }
            }
        }).start();
    }
}
