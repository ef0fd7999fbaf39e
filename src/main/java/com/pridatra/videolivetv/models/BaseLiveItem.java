package com.pridatra.videolivetv.models;

/**
 * 列表项基类，style_type 为 300/301/303 的项不显示
 */
public class BaseLiveItem {
    public String style_type;
}
