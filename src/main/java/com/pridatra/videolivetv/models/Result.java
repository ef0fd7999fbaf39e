package com.pridatra.videolivetv.models;

public class Result<T> {
    public int errno;
    public String errmsg;
    public T data;
}
