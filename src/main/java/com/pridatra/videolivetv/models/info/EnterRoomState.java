/*
 * Room id plus the latest enter-room result; before the first update the info holds empty
 * defaults, not null.
 */
package com.pridatra.videolivetv.models.info;

/**
 * 直播间状态：房间号与最近一次进入房间返回的信息
 */
public class EnterRoomState {
    public String mRoomId;
    public EnterRoomInfo mInfoExtend = new EnterRoomInfo();

    public EnterRoomState(String roomId) {
        mRoomId = roomId;
    }

    public void update(EnterRoomInfo info) {
        mInfoExtend = info;
    }
}
