/*
 * Streams an enter-room JSON object into four nested records with Gson's JsonReader. Each read
 * method consumes one whole object, matches keys case-insensitively, and skips unknown keys and
 * null values. As a result, absent fields keep their initial values instead of becoming null.
 */
package com.pridatra.videolivetv.models.info;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * 进入直播间返回的信息：房间信息、视频流信息、弹幕连接方式
 */
public class EnterRoomInfo {
    public RoomInfo roomInfo = new RoomInfo();
    public HostInfo hostInfo = new HostInfo();
    public VideoInfo videoInfo = new VideoInfo();
    public TransPolicy transPolicy = new TransPolicy();

    public void read(JsonReader in) throws IOException {
        // The reader must sit on the opening brace. On return it has moved past the matching
        // closing brace, so a caller can keep reading sibling values.
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The NULL check keeps a null section from reaching the nested beginObject, which
            // would throw; the section is skipped and the existing object stays.
            if ("roominfo".equalsIgnoreCase(name) && in.peek() != JsonToken.NULL) {
                roomInfo.read(in);
            } else if ("hostinfo".equalsIgnoreCase(name) && in.peek() != JsonToken.NULL) {
                hostInfo.read(in);
            } else if ("videoinfo".equalsIgnoreCase(name) && in.peek() != JsonToken.NULL) {
                videoInfo.read(in);
            } else if ("trans_policy".equalsIgnoreCase(name) && in.peek() != JsonToken.NULL) {
                transPolicy.read(in);
            } else {
                in.skipValue();
            }
        }
        in.endObject();
    }

    public static class RoomInfo {
        public String name = "";

        public void read(JsonReader in) throws IOException {
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                if ("name".equalsIgnoreCase(key) && in.peek() != JsonToken.NULL) {
                    name = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
    }

    /**
     * 主播信息
     */
    public static class HostInfo {
        public String rid = "";

        public void read(JsonReader in) throws IOException {
            in.beginObject();
            while (in.hasNext()) {
                if ("rid".equalsIgnoreCase(in.nextName()) && in.peek() != JsonToken.NULL) {
                    // nextString also accepts a JSON number, so "rid": 123 is stored as "123".
                    rid = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
    }

    /**
     * 弹幕连接方式：native_riven 为 "1" 时用原生 Riven 客户端
     */
    public static class TransPolicy {
        public String nativeRiven = "0";

        public boolean isNativeRivenEnable() {
            // Only the exact string "1" enables it; "0", "true" or a missing key all give false.
            return "1".equals(nativeRiven);
        }

        public void read(JsonReader in) throws IOException {
            in.beginObject();
            while (in.hasNext()) {
                if ("native_riven".equalsIgnoreCase(in.nextName()) && in.peek() != JsonToken.NULL) {
                    nativeRiven = in.nextString();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
    }
}
