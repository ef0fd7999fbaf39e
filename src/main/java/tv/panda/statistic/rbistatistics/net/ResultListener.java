/*
 * Callback that receives a single result of type T.
 */
package tv.panda.statistic.rbistatistics.net;

public interface ResultListener<T> {
    void onResult(T result);
}
