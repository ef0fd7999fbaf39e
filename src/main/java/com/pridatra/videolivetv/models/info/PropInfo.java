package com.pridatra.videolivetv.models.info;

import android.util.JsonReader;

import java.io.IOException;

/**
 * 直播间道具（礼物）列表
 */
public class PropInfo {

    public void read(JsonReader in) throws IOException {
        in.skipValue();
    }

    public static class PropData {
    }
}
