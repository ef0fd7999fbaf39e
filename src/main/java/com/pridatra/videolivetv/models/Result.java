/*
 * Generic response envelope whose data type is chosen by the caller's T.
 */
package com.pridatra.videolivetv.models;

/**
 * 接口返回：{"errno":0, "errmsg":"", "data":...}
 */
public class Result<T> {
    public int errno;
    public String errmsg;
    public T data;
}
