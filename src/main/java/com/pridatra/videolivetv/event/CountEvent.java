/*
 * Event carrying one integer count, set once by its constructor.
 */
package com.pridatra.videolivetv.event;

public class CountEvent {
	
	public int count;
	
	public CountEvent(int num) {
		count = num;
	}
}
