/*
 * Empty marker event; it holds no data beyond its own type.
 */
package com.pridatra.videolivetv.event;

public class RefreshEvent {
	
	public RefreshEvent() {
		
	}
	
}
