/*
 * Callbacks through which DanmakuManager passes a room's messages, connection events and retry
 * events to its owner on the main thread.
 */
package com.pridatra.videolivetv.danmu;

import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;

public interface ResponseListener {
    void onDMMessageReceive(DMMessage message);
    void onDMConnectionEvent(ConnectionEvent event);
    void onDMRetryEvent(DMRetryEvent event);
}
