/*
 * Search history entry pairing a room id with a nickname, stored exactly as passed.
 */
package com.pridatra.videolivetv.models;

/**
 * 搜索记录：房间号和主播昵称
 */
public class SearchRecordItem {
    public String roomid;
    public String nickname;

    public SearchRecordItem(String roomid, String nickname) {
        this.roomid = roomid;
        this.nickname = nickname;
    }
}
