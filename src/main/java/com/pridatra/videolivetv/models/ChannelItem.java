/*
 * Plain category record with two name strings and no logic.
 */
package com.pridatra.videolivetv.models;

/**
 * 分类
 */
public class ChannelItem {
    public String cname;
    public String ename;
}
