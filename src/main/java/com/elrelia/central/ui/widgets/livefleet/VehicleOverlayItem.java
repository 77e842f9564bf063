/*
 * Wraps a Vehicle as a map overlay item at its GPS point. The title is the VIN and the snippet is
 * the driver's first and last name joined by a space. The item is always drawn with the marker
 * given at construction.
 */
package com.elrelia.central.ui.widgets.livefleet;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.Vehicle;

public class VehicleOverlayItem extends OverlayItem {
    private Vehicle mVehicle;
    private Drawable mDrawableMarker;

    public VehicleOverlayItem(Vehicle vehicle, Drawable drawableMarker) {
        super(GpsPoint.toGeoPoint(vehicle.getGpsPoint()), vehicle.getVin(), vehicle.getDriverFirstName()
                + " " + vehicle.getDriverLastName());
        mVehicle = vehicle;
        mDrawableMarker = drawableMarker;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    @Override
    public Drawable getMarker(int stateBitset) {
        // The same drawable is returned for every state bit set, so focus or press does not change
        // the marker.
        return mDrawableMarker;
    }
}
