/*
 * Builds the Retrofit instance in the constructor from the client and getBaseUrl, which subclasses
 * may override; that override runs before subclass fields are set.
 */
package tv.panda.dm.data.http.fetcher;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

public abstract class RetrofitFetcher<T, U> extends DataFetcher<T, U> {

    protected Retrofit retrofit;

    public RetrofitFetcher(OkHttpClient client) {
        retrofit = createRetrofit(client, getBaseUrl());
    }

    protected String getBaseUrl() {
        return "https://api.app.example";
    }
}
