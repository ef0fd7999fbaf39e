/*
 * Danmaku message type; here it only declares the five roles a sender can hold in a room.
 */
package com.pridatra.videolivetv.models;

/**
 * 弹幕消息
 */
public class Message {

    /**
     * 发送者在直播间的身份
     */
    public enum MsgReceiverType {
        MSG_RECEIVER_NORMAL,
        MSG_RECEIVER_ROOM_ADMIN,
        MSG_RECEIVER_ROOM_SUPER_ADMIN,
        MSG_RECEIVER_ROOM_OWNER,
        MSG_RECEIVER_ROOM_HEADMASTER
    }
}
