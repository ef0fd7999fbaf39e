/*
 * Plain holder for one received message: ids, sender nick, content, type, target room, receiver
 * kind and gift details.
 */
package com.pridatra.videolivetv.models.info;

import com.pridatra.videolivetv.models.Message;

/**
 * 直播间收到的一条弹幕消息
 */
public class MessageDataInfo {
    public String recvId;
    public String currentId;
    public String fromUserNick;
    public String contentData;
    public String dataType;
    public String toRoomId;
    public Message.MsgReceiverType userType;
    public GiftDataInfo giftInfo;
}
