/*
 * Holds a searched room as plain strings and reuses LiveItem.Pictures for its cover.
 */
package com.pridatra.videolivetv.models;

/**
 * 按房间号搜索到的直播间
 */
public class SearchLiveItem {
    public String roomid;
    public String name;
    public String nickname;
    public String status;
    public String person_num;
    public LiveItem.Pictures pictures;
}
