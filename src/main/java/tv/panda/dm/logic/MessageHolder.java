/*
 * Package-private holder for one DMMessage observer.
 */
package tv.panda.dm.logic;

import rx.Observer;

import tv.panda.dm.logic.entity.DMMessage;

public class MessageHolder {
    final Observer<DMMessage> observer;

    MessageHolder(Observer<DMMessage> observer) {
        this.observer = observer;
    }
}
