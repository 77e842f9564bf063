/*
 * Map overlay item that carries a point and its own marker drawable, and passes an empty title and
 * snippet to OverlayItem. getMarker returns the stored drawable for every state bitset, so pressed
 * and focused states draw the same marker.
 */
package com.elrelia.central.ui.widgets;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class GpsPointOverlayItem extends OverlayItem {
	
	private GeoPoint mGeoPoint = null;
	private Drawable mMarker = null;

	public GpsPointOverlayItem(GeoPoint point, Drawable marker) {
		super(point, "", "");
		mGeoPoint = point;
		mMarker = marker;
	}
	
	@Override
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
	
    public GeoPoint getPoint() {
        return mGeoPoint;
    }

}
