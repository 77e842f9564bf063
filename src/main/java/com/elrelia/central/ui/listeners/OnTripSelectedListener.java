/*
 * Callback that receives the selected Trip.
 */
package com.elrelia.central.ui.listeners;

import com.elrelia.central.data.dao.Trip;

public interface OnTripSelectedListener {
    void onTripSelected(Trip trip);
}
