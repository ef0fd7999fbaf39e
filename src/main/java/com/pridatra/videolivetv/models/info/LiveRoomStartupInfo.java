/*
 * Bundles room id, room URL, image URL and stream address, set by the constructor in that order.
 */
package com.pridatra.videolivetv.models.info;

/**
 * 打开直播间时带入的参数
 */
public class LiveRoomStartupInfo {
    public String idRoom;
    public String urlRoom;
    public String urlImage;
    public String addrStream;

    public LiveRoomStartupInfo(String roomId, String roomUrl, String imageUrl, String streamUrl) {
        idRoom = roomId;
        urlRoom = roomUrl;
        urlImage = imageUrl;
        addrStream = streamUrl;
    }
}
