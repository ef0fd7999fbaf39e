/*
 * Asks LoginController for the login state and token on every request rather than caching them, so
 * a login or logout takes effect on the next request. Requests made while logged out go through
 * untouched.
 */
package com.pridatra.videolivetv.danmu.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.panda.app.api.LoginController;
import tv.panda.app.model.TokenInfo;

/**
 * Adds the login time and signature query parameters while the user is logged in.
 */

public class SignatureInterceptor implements Interceptor {

    private final LoginController signer;

    public SignatureInterceptor(LoginController signer) {
        this.signer = signer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (signer.isLoggedIn()) {
            TokenInfo token = signer.getTokenInfo();
            // pt_time carries the token's time field and pt_sign its token string. Both are
            // appended after any existing parameters.
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("pt_time", token.time)
                    .addQueryParameter("pt_sign", token.token)
                    .build();

            request = request.newBuilder().url(url).build();
        }

        return chain.proceed(request);
    }
}
