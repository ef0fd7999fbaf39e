/*
 * Holds the room id, password, auth sequence and init flag for entering a room, and builds the
 * room base-info URL.
 */
package com.pridatra.videolivetv.net.okhttp;

import com.pridatra.videolivetv.net.sign.RequestSigner;

/**
 * 进入直播间请求
 */
public class EnterRoomRequest {
    public final String roomId;
    public final String pwd;
    public final String authSeq;
    public final boolean isInit;

    public EnterRoomRequest(String roomId, String pwd, String authSeq, boolean isInit) {
        this.roomId = roomId;
        this.pwd = pwd;
        this.authSeq = authSeq;
        this.isInit = isInit;
    }

    public String getUrl() {
        // The room id is inserted as given, with no URL encoding, before RequestSigner adds its
        // common parameters.
        return RequestSigner.appendCommonParams(String.format("%s/ajax_get_liveroom_baseinfo?roomid=%s&slaveflag=1&type=json",
                "https://api.m.livestream.example", roomId), false);
    }
}
