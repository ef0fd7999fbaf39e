/*
 * Event carrying an item name and an optional index; the one-argument constructor leaves the index
 * at 0.
 */
package com.pridatra.videolivetv.event;

public class ItemEvent {
	public String itemName;
	public int itemIndex;

	public ItemEvent(String name) {
		itemName = name;
	}

	public ItemEvent(String name, int index) {
		itemName = name;
		itemIndex = index;
	}
}
