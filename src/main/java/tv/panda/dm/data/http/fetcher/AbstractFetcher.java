/*
 * Base for network requests: a subclass supplies the raw response stream, and fetch unwraps each
 * _FetcherResponse into its data. A nonzero errno becomes a CONTENT FetcherException, and any
 * upstream error is rewrapped as a FetcherException. The onResponse hook sees every response
 * before it is judged, but only while shouldHandleResponse returns true.
 */
package tv.panda.dm.data.http.fetcher;

import rx.Observable;
import rx.Subscriber;

/**
 * 网络请求的抽象，负责错误码到FetcherException的转换，以及错误数据的过滤和处理.
 *
 * @param <T> 请求接口参数的封装类型.
 * @param <U> 请求接口下发原始数据的结构类型.
 */
public abstract class AbstractFetcher<T, U> {

    /**
     * Subclasses build the request Observable here; fetch calls it once per fetch call.
     */
    protected abstract Observable<_FetcherResponse<U>> requestObservable(T request);

    /**
     * 子类可以在这里处理接口响应.
     **/
    protected void onResponse(_FetcherResponse<?> response) {
    }

    /**
     * 是否处理接口返回的数据
     **/
    protected boolean shouldHandleResponse() {
        return true;
    }

    public final Observable<U> fetch(T request) {
        // lift wraps the downstream subscriber, and passing it to the Subscriber constructor
        // shares its subscription so unsubscribing downstream also cancels the request.
        return requestObservable(request).lift(new Observable.Operator<U, _FetcherResponse<U>>() {
            @Override
            public Subscriber<? super _FetcherResponse<U>> call(final Subscriber<? super U> subscriber) {
                return new Subscriber<_FetcherResponse<U>>(subscriber) {
                    // Set once an errno error has been sent, so the upstream onCompleted that
                    // follows is swallowed and downstream never gets two terminal events.
                    private boolean hasError;

                    @Override
                    public void onNext(_FetcherResponse<U> response) {
                        if (shouldHandleResponse()) {
                            onResponse(response);
                        }
                        // Only errno 0 counts as success; for example errno 313 becomes a CONTENT
                        // error carrying code 313 and the server's errmsg.
                        if (response.errno == 0) {
                            subscriber.onNext(response.data);
                        } else {
                            hasError = true;
                            subscriber.onError(new FetcherException(FetcherException.ErrorType.CONTENT, response.errno,
                                    response.errmsg));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (!hasError) {
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Transport and parse failures are wrapped; an existing FetcherException
                        // keeps its type and code through the copying constructor.
                        subscriber.onError(new FetcherException(error));
                    }
                };
            }
        });
    }
}
