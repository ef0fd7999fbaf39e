/*
 * An OkHttp interceptor that rebuilds each outgoing request with its URL extended by three values
 * read from ServerConfig at call time, then passes the rebuilt request down the chain.
 */
package com.pridatra.videolivetv.danmu.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.panda.app.api.ServerConfig;

/**
 * Appends platform, version and channel query parameters to every request.
 */

public class CommonParamsInterceptor implements Interceptor {

    private final ServerConfig paramsProvider;

    public CommonParamsInterceptor(ServerConfig paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // addQueryParameter appends rather than replaces, and OkHttp encodes the values. For
        // example, /room?id=1 becomes
        // /room?id=1&__plat=<platform>&__version=<version>&__channel=<channel>, and any existing
        // parameters are kept.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("__plat", paramsProvider.getPlatform())
                .addQueryParameter("__version", paramsProvider.getVersion())
                .addQueryParameter("__channel", paramsProvider.getChannel())
                .build();

        Request.Builder requestBuilder = request.newBuilder().url(url);
        return chain.proceed(requestBuilder.build());
    }
}
