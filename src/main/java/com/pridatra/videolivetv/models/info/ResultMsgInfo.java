/*
 * Parses an {errno, errmsg, data} reply with org.json, keeping the code and message and returning
 * data as text.
 */
package com.pridatra.videolivetv.models.info;

import org.json.JSONObject;

/**
 * 接口返回结果 {errno, errmsg, data}
 */
public class ResultMsgInfo {
    public int error = -1;
    public String errmsg = "";
    public char[] data = new char[0];

    /**
     * 读取返回内容，返回 data 的文本；内容无法解析时返回 null
     */
    public String read(String response) {
        // A failure in the JSONObject constructor returns null before any field is assigned.
        try {
            JSONObject json = new JSONObject(response);
            error = json.optInt("errno", -1);
            errmsg = json.optString("errmsg");
            // optString gives an empty string when data is absent and the JSON text when data is a
            // nested object or array.
            String value = json.optString("data");
            data = value.toCharArray();
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean readDataBoolean(String response) {
        // True only when the reply parses and errno is 0; a missing errno counts as -1.
        return read(response) != null && error == 0;
    }

    public String readDataString(String response) {
        String value = read(response);
        return error == 0 ? value : null;
    }
}
