/*
 * Classifies each message by its numeric type into a basic category and a payload shape: chat and
 * some room-control and prop types carry text content, other room-control types an empty
 * placeholder, a listed set is left untouched, and any unlisted type falls back to a generic
 * DefaultDMMessageData payload.
 */
package tv.panda.dm.logic.parser;

import org.json.JSONObject;

import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.entity.DMMessageParsedType;
import tv.panda.dm.logic.entity.DMMessageType;
import tv.panda.dm.logic.entity.DefaultDMMessageData;

public class DefaultDMMessageParser extends AbstractDMMessageParser {

    /**
     * parse dm with {@params type} and dm content {@params content}.
     *
     * @param type    dm type
     * @param content dm content
     * @return dm obj
     */
    @Override
    public DMMessage parseMessage(final String time, final int type, final JSONObject content) {
        // time and type are kept on the message whichever branch runs below.
        DMMessage message = new DMMessage(time, type);
        switch (type) {
            case 1:
                message.basicType = DMMessageType.BASIC_TYPE_CHAT;
                message.data = createTextData(content);
                break;
            case 10:
            case 11:
            case 20:
            case 21:
            case 23:
            case 209:
            case 210:
            case 702:
                message.basicType = DMMessageType.BASIC_TYPE_ROOM_CONTROL;
                message.data = createEmptyData(content);
                break;
            case 22:
            case 207:
            case 208:
            case 601:
            case 1000:
                message.basicType = DMMessageType.BASIC_TYPE_ROOM_CONTROL;
                message.data = createTextData(content);
                break;
            case 206:
                message.basicType = DMMessageType.BASIC_TYPE_PROP;
                message.data = createTextData(content);
                break;
            case 310: // 需要过滤的二级类型
            case 311:
            case 312:
            case 316:
            case 317:
            case 318:
            case 331:
            case 332:
            case 610:
            case 640:
            case 666:
            case 1103:
            case 1107:
            case 1203:
            case 1205:
            case 1233:
            case 1263:
            case 1279:
            case 1281:
            case 1291:
            case 1299:
            case 1300:
            case 1329:
            case 1339:
            case 2001:
            case 3304:
                // Listed types set nothing, so basicType, parsedType and data keep the values the
                // DMMessage constructor gave them.
                break;
            case 3001:
                // Handled exactly like the 10, 11, 20 group: room control with an empty
                // placeholder payload.
                message.basicType = DMMessageType.BASIC_TYPE_ROOM_CONTROL;
                message.data = createEmptyData(content);
                break;
            default:
                // The only branch that sets parsedType; it also catches -1 from a missing or
                // non-numeric type, e.g. type "abc" becomes -1 and lands here.
                message.parsedType = DMMessageParsedType.TYPE_OTHER;
                message.basicType = DMMessageType.BASIC_TYPE_OTHERS;
                message.data = parseData(content, DefaultDMMessageData.class);
                break;
        }
        return message;
    }
}
