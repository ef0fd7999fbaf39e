package com.pridatra.videolivetv.models.info;

import android.util.JsonReader;

import java.io.IOException;

/**
 * 赠送道具的结果
 */
public class SendPropInfo {

    public void read(JsonReader in) throws IOException {
        in.skipValue();
    }
}
