package com.pridatra.videolivetv.danmu.parser;

import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DefaultDMMessageData;

public class DefaultDMMessageParser extends BaseDMMessageParser {
    @Override
    public DMMessage buildMsg(String time, int type, JSONObject data) {
        DMMessage msg = new DMMessage(time, type);
        switch (type) {
            case 1:
                msg.basicType = 1;
                msg.data = parseTextData(data);
                break;
            case 10:
                msg.basicType = 3;
                msg.data = parseEmptyData(data);
                break;
            case 206:
                msg.basicType = 2;
                msg.data = parseTextData(data);
                break;
            case 207:
            case 208:
                msg.basicType = 3;
                msg.data = parseTextData(data);
                break;
            case 306:
                msg.basicType = 2;
                msg.data = parseGiftData(data);
                break;
            default:
                msg.basicType = 13;
                msg.parsedType = 1;
                msg.data = parseWithClass(data, DefaultDMMessageData.class);
        }
        return msg;
    }
}
