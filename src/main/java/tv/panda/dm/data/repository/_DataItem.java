/*
 * Immutable result of a data request, carrying the data or an error plus a source constant;
 * fetchData always tags items NETWORK.
 */
package tv.panda.dm.data.repository;

/**
 * 请求数据返回对象.
 */

public final class _DataItem<V> {


    /**
     * 当前请求数据的来源.
     */
    public static final int MEMORY = 0;
    public static final int DISK = 1;
    public static final int NETWORK = 2;

    /**
     * 返回请求的数据来源.
     */
    public final int source;

    /**
     * 如果没有请求到数据，则返回null.
     */
    public final V data;

    /**
     * 如果发生错误，此处将保存错误信息，不会调用onError.
     */
    public final Throwable error;

    public _DataItem(int source, V data, Throwable error) {
        this.source = source;
        this.data = data;
        this.error = error;
    }
}
