/*
 * Holds one room's fields as strings, with the cover image nested in Pictures.
 */
package com.pridatra.videolivetv.models;

/**
 * 直播间（全部直播、分类直播）
 */
public class LiveItem extends BaseLiveItem {
    public String id;
    public String name;
    /** "2" 直播中 */
    public String status;
    public String person_num;
    public UserInfo userinfo;
    public Pictures pictures;

    /**
     * Also reused by SearchLiveItem for its cover image.
     */
    public static class Pictures {
        public String img;
    }
}
