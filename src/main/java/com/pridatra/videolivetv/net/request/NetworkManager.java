/*
 * Lazily builds one started Volley queue with no cache, whose HTTP stack passes every URL through
 * ServerSetting.apply before sending. add tags a request and puts it on that queue.
 */
package com.pridatra.videolivetv.net.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import tv.panda.network.ServerSetting;

/**
 * Volley 请求队列（不缓存），请求地址经 ServerSetting 转换
 */
public class NetworkManager {
    private static RequestQueue requestQueue;

    /**
     * synchronized so that concurrent first calls create only one queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ServerSetting.apply(originalUrl);
                }
            });
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void add(Request<?> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
