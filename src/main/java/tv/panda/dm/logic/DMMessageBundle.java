/*
 * Immutable group of the three streams a connection hands to callers: messages, raw connection
 * events and retry events. Its package-private constructor limits who can create one.
 */
package tv.panda.dm.logic;

import rx.Observable;

import tv.panda.dm.logic.entity.DMMessage;
import tv.panda.dm.logic.event.ConnectionEvent;
import tv.panda.dm.logic.event.DMRetryEvent;

/**
 * 交付消息包裹
 */
public class DMMessageBundle {

    public final Observable<DMMessage> message;
    public final Observable<ConnectionEvent> connectionOrigin;
    public final Observable<DMRetryEvent> connectionApp;

    DMMessageBundle(
            Observable<DMMessage> message, Observable<ConnectionEvent> connectionOrigin, Observable<DMRetryEvent> connectionApp) {
        this.message = message;
        this.connectionOrigin = connectionOrigin;
        this.connectionApp = connectionApp;
    }
}
