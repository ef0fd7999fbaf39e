package com.pridatra.videolivetv.danmu.parser;

import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMData;
import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DefaultDMMessageData;

public class DefaultDMMessageParser extends BaseDMMessageParser {
    @Override
    public DMMessage buildMsg(String time, int type, JSONObject data) {
        DMMessage msg = new DMMessage(time, type);
        switch (type) {
            case 1:
                msg.basicType = 1;
                DMData mattr = parseTextData(data);
                msg.data = mattr;
                break;
            case 10:
                msg.basicType = 3;
                DMData emptyData = parseEmptyData(data);
                msg.data = emptyData;
                break;
            case 206:
                msg.basicType = 2;
                DMData userInfo = parseTextData(data);
                msg.data = userInfo;
                break;
            case 207:
            case 208:
                msg.basicType = 3;
                DMData hornInfo = parseTextData(data);
                msg.data = hornInfo;
                break;
            case 306:
                msg.basicType = 2;
                DMData giftInfo = parseGiftData(data);
                msg.data = giftInfo;
                break;
            default:
                msg.basicType = 13;
                msg.parsedType = 1;
                DMData unknownData = parseWithClass(data, DefaultDMMessageData.class);
                msg.data = unknownData;
        }
        return msg;
    }
}
