package com.pridatra.videolivetv.models;

/**
 * 列表底部：1 加载更多，2/3 隐藏
 */
public class Footer {
    public int footerType;
}
