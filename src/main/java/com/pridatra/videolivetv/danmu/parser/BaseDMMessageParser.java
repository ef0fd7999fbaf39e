/*
 * Turns one raw danmu JSON text into a DMMessage: parse reads the envelope fields type, time and
 * data, then hands them to the subclass's buildMsg. Subclasses pick one of the parse*Data helpers
 * for each message type. Each helper first fills sender and receiver through parseBaseData, then
 * sets content to an empty object, a string, a gift, or an instance of a given class loaded from
 * the content object.
 */
package com.pridatra.videolivetv.danmu.parser;

import com.pridatra.videolivetv.models.info.GiftDataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMData;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.IParserDataObject;
import tv.panda.dm.logic.parser.IDMMessageParser;

public abstract class BaseDMMessageParser implements IDMMessageParser {
    /**
     * @param msgText 弹幕消息文本
     * @return 弹幕最终消息
     */
    @Override
    public DMMessage parse(String msgText) {
        // Returns null when msgText is not a JSON object, so callers must handle a null message.
        DMMessage msg = null;
        JSONObject msgJson = null;
        try {
            msgJson = new JSONObject(msgText);
        } catch (JSONException e) {
            return msg;
        }
        String type = msgJson.optString("type");
        String time = msgJson.optString("time");
        JSONObject data = msgJson.optJSONObject("data");
        // A missing or non-numeric type stays -1, so buildMsg gets -1 rather than an exception;
        // for example "type":"abc" yields -1 and "type":"306" yields 306.
        int typeInt = -1;
        try {
            typeInt = Integer.parseInt(type, 10);
        } catch (NumberFormatException e) {
            //ignore
        }
        msg = buildMsg(time, typeInt, data);
        return msg;
    }

    public abstract DMMessage buildMsg(String time, int type, JSONObject data);

    public DMData.From parseFrom(JSONObject fromJson) {
        DMData.From from = new DMData.From();
        from.loadData(fromJson);
        return from;
    }

    public DMData.To parseTo(JSONObject toJson) {
        DMData.To to = new DMData.To();
        to.loadData(toJson);
        return to;
    }

    /**
     * With no data object, sender and receiver are still new empty instances, so messages built
     * through these helpers never carry a null from or to.
     */
    protected DMData parseBaseData(JSONObject dataJson) {
        DMData data = new DMData();
        if (dataJson != null) {
            JSONObject fromJson = dataJson.optJSONObject("from");
            JSONObject toJson = dataJson.optJSONObject("to");
            data.from = parseFrom(fromJson);
            data.to = parseTo(toJson);
        } else {
            data.from = new DMData.From();
            data.to = new DMData.To();
        }
        return data;
    }

    public DMData parseEmptyData(JSONObject dataJson) {
        DMData data = parseBaseData(dataJson);
        data.content = new Object();
        return data;
    }

    public DMData parseTextData(JSONObject dataJson) {
        DMData data = parseBaseData(dataJson);
        if (dataJson != null) {
            data.content = dataJson.optString("content", "");
        } else {
            data.content = "";
        }
        return data;
    }

    /**
     * dataCls needs an accessible no-argument constructor and must implement IParserDataObject;
     * otherwise the failure is printed, content stays null, and only sender and receiver are
     * filled.
     */
    public DMData parseWithClass(JSONObject dataJson, Class<?> dataCls) {
        DMData data = parseBaseData(dataJson);
        IParserDataObject content = null;
        try {
            content = (IParserDataObject) dataCls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.content = content;
        if(content != null && dataJson != null) {
            JSONObject contentJson = dataJson.optJSONObject("content");
            if(contentJson != null) {
                content.loadData(contentJson);
            }
        }
        return data;
    }

    public DMData parseGiftData(JSONObject dataJson) {
        DMData data = parseBaseData(dataJson);
        GiftDataInfo gift = new GiftDataInfo();
        data.content = gift;
        if(dataJson != null) {
            JSONObject contentJson = dataJson.optJSONObject("content");
            if(contentJson != null) {
                gift.loadData(contentJson);
            }
        }
        return data;
    }
}
