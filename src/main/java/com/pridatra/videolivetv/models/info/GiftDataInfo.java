/*
 * Fills name, price and combo from a JSON object and keeps all three as strings.
 */
package com.pridatra.videolivetv.models.info;

import org.json.JSONObject;

/**
 * 礼物弹幕（类型306）的内容
 */
public class GiftDataInfo {

    public String name = "";
    public String price = "";
    public String combo = "";

    public void loadData(JSONObject obj) {
        // A null object keeps the previous values; a missing key becomes an empty string through
        // optString.
        if (obj == null) {
            return;
        }
        name = obj.optString("name");
        price = obj.optString("price");
        combo = obj.optString("combo");
    }
}
