package tv.panda.dm.logic;

import e.d_2;

import tv.panda.dm.logic.entity.DMMessage;

public class MessageHolder {
    final d_2<DMMessage> observable;

    MessageHolder(d_2<DMMessage> observable) {
        this.observable = observable;
    }
}
