/*
 * Maps each numeric danmu type to a basic category and a content parser: chat text, room control,
 * props and gifts, with every other code treated as generic data.
 */
package com.pridatra.videolivetv.danmu.parser;

import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DMMessageParsedType;
import tv.panda.dm.logic.entity.DMMessageType;
import tv.panda.dm.logic.entity.DefaultDMMessageData;

public class DefaultDMMessageParser extends BaseDMMessageParser {
    @Override
    public DMMessage buildMsg(String time, int type, JSONObject data) {
        DMMessage msg = new DMMessage(time, type);
        // Type 10 carries no content, 206 to 208 carry text, and 306 carries a gift object. The -1
        // that parse gives for a bad type falls to default, so such messages become
        // BASIC_TYPE_OTHERS with DefaultDMMessageData content.
        switch (type) {
            case 1:
                msg.basicType = DMMessageType.BASIC_TYPE_CHAT;
                msg.data = parseTextData(data);
                break;
            case 10:
                msg.basicType = DMMessageType.BASIC_TYPE_ROOM_CONTROL;
                msg.data = parseEmptyData(data);
                break;
            case 206:
                msg.basicType = DMMessageType.BASIC_TYPE_PROP;
                msg.data = parseTextData(data);
                break;
            case 207:
            case 208:
                msg.basicType = DMMessageType.BASIC_TYPE_ROOM_CONTROL;
                msg.data = parseTextData(data);
                break;
            case 306:
                msg.basicType = DMMessageType.BASIC_TYPE_PROP;
                msg.data = parseGiftData(data);
                break;
            default:
                msg.basicType = DMMessageType.BASIC_TYPE_OTHERS;
                msg.parsedType = DMMessageParsedType.TYPE_OTHER;
                msg.data = parseWithClass(data, DefaultDMMessageData.class);
        }
        return msg;
    }
}
