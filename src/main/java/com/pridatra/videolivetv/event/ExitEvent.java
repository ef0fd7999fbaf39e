/*
 * Empty marker event whose only constructor takes no arguments and stores nothing.
 */
package com.pridatra.videolivetv.event;

public class ExitEvent {
	
	public ExitEvent() {
	}
}
