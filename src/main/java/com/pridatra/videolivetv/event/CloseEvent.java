/*
 * Empty marker event with no fields; subscribers react to its type alone.
 */
package com.pridatra.videolivetv.event;

public class CloseEvent {

	public CloseEvent() {
		
	}
	
}
