/*
 * Turns a raw JSON danmaku string into a DMMessage: parse reads type, time and data and hands them
 * to the subclass's parseMessage, which picks one of the helpers here to build the DMData payload.
 * Each helper starts from createData for the sender and receiver parts, then sets content to a
 * string, a placeholder object or a loaded IParserDataObject.
 */
package tv.panda.dm.logic.parser;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMData;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.IParserDataObject;

/**
 * 弹幕解析基类.
 */
public abstract class AbstractDMMessageParser implements IDMMessageParser {

    protected DMData createData(final JSONObject fromTo) {
        DMData data = new DMData();
        // from and to are never left null: a null data object yields default-constructed parts.
        if (fromTo != null) {
            data.from = parseFrom(fromTo.optJSONObject("from"));
            data.to = parseTo(fromTo.optJSONObject("to"));
        } else {
            data.from = new DMData.From();
            data.to = new DMData.To();
        }
        return data;
    }

    public DMData createTextData(final JSONObject data) {
        DMData dmData = createData(data);
        if (data != null) {
            // A missing content key falls back to an empty string, so text payloads never carry
            // null content.
            dmData.content = data.optString("content", "");
        } else {
            dmData.content = "";
        }
        return dmData;
    }

    public DMData createEmptyData(final JSONObject data) {
        DMData dmData = createData(data);
        // A bare Object marks a payload with no content of its own while keeping content non-null.
        dmData.content = new Object();
        return dmData;
    }

    /**
     * parse dm with {@param type} and dm content {@param content}.
     *
     * @param type dm type
     * @param content dm content
     * @return dm obj
     */
    public abstract DMMessage parseMessage(final String time, final int type, final JSONObject content);

    /**
     * parse data and assign it to expectClazz. {@param expectClazz} must be a subclass of {@link IParserDataObject}.
     *
     * @param data dm data
     * @param expectClazz dm real data class
     * @return data container
     */
    public DMData parseData(final JSONObject data, Class<?> expectClazz) {
        DMData dmData = createData(data);
        IParserDataObject dataObj = null;
        try {
            // Any failure, such as no public no-arg constructor or a class that does not implement
            // IParserDataObject, is caught here and leaves content null.
            dataObj = (IParserDataObject) expectClazz.newInstance();
        } catch(Exception e) {
            e.printStackTrace();
        }
        dmData.content = dataObj;
        if(dataObj != null && data != null) {
            JSONObject content = data.optJSONObject("content");
            // loadData runs only when data holds an object under "content"; otherwise the fresh
            // instance keeps its defaults.
            if(content != null) {
                dataObj.loadData(content);
            }
        }
        return dmData;
    }

    public DMData.From parseFrom(JSONObject fromObj) {
        DMData.From from = new DMData.From();
        from.loadData(fromObj);
        return from;
    }

    public DMData.To parseTo(JSONObject toObj) {
        DMData.To to = new DMData.To();
        to.loadData(toObj);
        return to;
    }

    @Override
    public DMMessage parse(String rawMessage) {
        DMMessage message = null;
        JSONObject rawObject = null;
        try {
            rawObject = new JSONObject(rawMessage);
        } catch (JSONException e) {
            // Malformed JSON yields null, as the interface promises.
            return message;
        }

        String typeStr = rawObject.optString("type");
        String timeStr = rawObject.optString("time");
        JSONObject data = rawObject.optJSONObject("data");

        // A missing or non-numeric type stays -1, e.g. "" or "abc", and the message is still built
        // through parseMessage.
        int type = -1;
        try {
            type = Integer.parseInt(typeStr, 10);
        } catch (NumberFormatException e) {
        }
        message = parseMessage(timeStr, type, data);

        return message;
    }
}
