/*
 * Event pairing two strings, a key and a value, for subscribers.
 */
package com.pridatra.videolivetv.event;

public class KeyValueEvent {
    public String key;
    public String value;

    public KeyValueEvent(String k, String v) {
        key = k;
        value = v;
    }
}
