/*
 * Event carrying one integer position, assigned in its constructor.
 */
package com.pridatra.videolivetv.event;

public class PositionEvent{
	public PositionEvent(int position){

		this.position = position;
	}

	public int position;
}
