package tv.panda.dm.data.http.fetcher;

import d.Retrofit;
import d.a.a.RxJavaCallAdapterFactory;

import e.Observable;
import e.c.Func1;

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
    protected Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder().a(baseUrl).a(client).a(d.b.a.a_2.a()).a(RxJavaCallAdapterFactory.a()).a();
    }

    @Override
    protected void onResponse(_FetcherResponse<?> response) {
    }

    public Observable<_DataItem<U>> fetchData(T request) {
        return fetch(request)
                .c(new Func1<U, _DataItem<U>>() {
                    @Override
                    public _DataItem<U> a(U data) {
                        if (data == null) {
                            // 这里认为不允许下发空数据
                            return new _DataItem<>(_DataItem.NETWORK, null,
                                    new FetcherException(FetcherException.ErrorType.CONTENT, 0, ""));
                        }

                        return new _DataItem<>(_DataItem.NETWORK, data, null);
                    }
                })
                .d(new Func1<Throwable, _DataItem<U>>() {
                    @Override
                    public _DataItem<U> a(Throwable throwable) {
                        return new _DataItem<>(_DataItem.NETWORK, null, throwable);
                    }
                });
    }
}
