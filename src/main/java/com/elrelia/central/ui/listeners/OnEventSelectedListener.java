/*
 * Callback through which a chosen Event is passed on together with its index.
 */
package com.elrelia.central.ui.listeners;

import com.elrelia.central.data.dao.Event;

public interface OnEventSelectedListener {
	public void onEventSelected(int index, Event event);
}
