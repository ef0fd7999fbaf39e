/*
 * Sends one collected payload per call on a new thread through the statistics HttpClient and
 * reports the outcome to an optional callback.
 */
package tv.panda.rbi.net;

import android.text.TextUtils;

import tv.panda.statistic.rbistatistics.net.HttpClient;

/**
 * 后台发送采集数据：body 为空时 GET，否则 POST
 */
public class Collector {
    private final HttpClient httpClient;
    private final CollectCallback callback;

    public Collector(HttpClient httpClient, CollectCallback callback) {
        this.httpClient = httpClient;
        this.callback = callback;
    }

    public void send(final String url, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                // Both a null and an empty body take the GET path; the response text lands in sb
                // in either case.
                boolean success = TextUtils.isEmpty(body) ? httpClient.request(url, sb) : httpClient.post(url, body, sb);
                if (callback != null) {
                    // The URL goes back as msg so the callback can tell which send finished; it
                    // runs on the worker thread, not the main thread.
                    callback.onComplete(success, sb.toString(), url);
                }
            }
        }).start();
    }
}
