/*
 * Adds a Retrofit factory using Gson conversion and RxJava call adapters, and fetchData, which
 * turns the stream from fetch into _DataItem values tagged NETWORK. Callers get failures as items
 * with an error set rather than through onError.
 */
package tv.panda.dm.data.http.fetcher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

import okhttp3.OkHttpClient;

import tv.panda.dm.data.repository._DataItem;

/**
 * 在{@link AbstractFetcher}的基础上，将Observable封装成
 * {@link _DataItem}结构.
 *
 * @param <T> 请求接口参数的封装类型.
 * @param <U> 请求接口下发原始数据的结构类型.
 */
public abstract class DataFetcher<T, U> extends AbstractFetcher<T, U> {
    /**
     * Subclasses call this with their client and base URL; Retrofit.Builder throws if the base URL
     * is not a valid HTTP URL.
     */
    protected Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    }

    @Override
    protected void onResponse(_FetcherResponse<?> response) {
    }

    public Observable<_DataItem<U>> fetchData(T request) {
        return fetch(request)
                .map(new Func1<U, _DataItem<U>>() {
                    @Override
                    public _DataItem<U> call(U data) {
                        // A success whose data is null is reported as a CONTENT error with code 0
                        // and an empty message, so an item never has both data and error null.
                        if (data == null) {
                            // 这里认为不允许下发空数据
                            return new _DataItem<>(_DataItem.NETWORK, null,
                                    new FetcherException(FetcherException.ErrorType.CONTENT, 0, ""));
                        }

                        return new _DataItem<>(_DataItem.NETWORK, data, null);
                    }
                })
                .onErrorReturn(new Func1<Throwable, _DataItem<U>>() {
                    @Override
                    public _DataItem<U> call(Throwable throwable) {
                        return new _DataItem<>(_DataItem.NETWORK, null, throwable);
                    }
                });
    }
}
