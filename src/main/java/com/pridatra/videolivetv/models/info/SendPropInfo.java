/*
 * Reads maobi from the reply's data object and skips every other key; maobi stays empty when it is
 * absent.
 */
package com.pridatra.videolivetv.models.info;

import android.util.JsonReader;

import java.io.IOException;

/**
 * 赠送道具的结果：data {"maobi": 剩余猫币}
 */
public class SendPropInfo {
    public String maobi = "";

    public void read(JsonReader in) throws IOException {
        in.beginObject();
        while (in.hasNext()) {
            if ("maobi".equals(in.nextName())) {
                maobi = in.nextString();
            } else {
                in.skipValue();
            }
        }
        in.endObject();
    }
}
