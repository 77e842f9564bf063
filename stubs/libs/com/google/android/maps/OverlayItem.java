/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
 * One marker of an ItemizedOverlay.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private Drawable marker;

	/** Title and snippet are not shown here. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/** Null means the overlay's default marker. */
	public Drawable getMarker(int stateBitset) {
		// stateBitset is ignored; the add-on applies it.
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
