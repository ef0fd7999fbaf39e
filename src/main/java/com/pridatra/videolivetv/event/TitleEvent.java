/*
 * Event wrapping one title string, assigned in its constructor.
 */
package com.pridatra.videolivetv.event;

public class TitleEvent {
    public String title;

    public TitleEvent(String str) {
        this.title = str;
    }
}
