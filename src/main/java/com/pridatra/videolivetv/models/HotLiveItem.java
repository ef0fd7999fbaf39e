/*
 * Holds one room's id, title, image, viewer count and anchor, mostly as strings.
 */
package com.pridatra.videolivetv.models;

/**
 * 热门推荐直播间
 */
public class HotLiveItem extends BaseLiveItem {
    public String roomid;
    public String title;
    public String img;
    public String person_num;
    public UserInfo userinfo;
}
