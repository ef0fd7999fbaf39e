/*
 * Event wrapping one string value, assigned in its constructor.
 */
package com.pridatra.videolivetv.event;

public class StringEvent {
    public String value;

    public StringEvent(String str) {
        this.value = str;
    }
}
