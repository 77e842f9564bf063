/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
 * A layer that MapView draws over its plain background, in the order of MapView.getOverlays().
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Called twice a frame, with shadow true and then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at p; true when this overlay took it, and the overlays below are then not asked. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
