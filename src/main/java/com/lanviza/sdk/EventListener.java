/*
 * Wraps each battery event map in an Event of type 7 and adds it to the shared fairy.eventQueue.
 */
package com.lanviza.sdk;

import com.lanviza.BatteryListener;
import com.lanviza.Event;

import java.util.Map;

class EventListener implements BatteryListener {

	final LanviZa fairy;

	EventListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void onEvent(Map batteryEventData) {
		Event msg = new Event(7, batteryEventData);
		fairy.eventQueue.addEvent(msg);
	}
}
