/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
 * Moves and zooms its MapView; there are no tiles to animate, so it jumps at once.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;
	/** A span asked for before the view had a size, applied once it has one. */
	private int[] pendingSpan;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Returns the zoom level set, kept within 1 and MapView.MAX_ZOOM_LEVEL. */
	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(MapView.MAX_ZOOM_LEVEL, zoomLevel));
		mapView.invalidate();
		return mapView.zoomLevel;
	}

	/** Zooms to the closest level at which the spans around the centre fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			pendingSpan = new int[] { latSpanE6, lonSpanE6 };
			return;
		}
		int latitude = mapView.center.getLatitudeE6();
		double north = Projection.y(new GeoPoint(latitude + latSpanE6 / 2, 0));
		double south = Projection.y(new GeoPoint(latitude - latSpanE6 / 2, 0));
		int zoomLevel = MapView.MAX_ZOOM_LEVEL;
		while (zoomLevel > 1 && ((south - north) * Projection.worldSize(zoomLevel) > mapView.getHeight()
				|| lonSpanE6 / 360E6 * Projection.worldSize(zoomLevel) > mapView.getWidth())) {
			zoomLevel--;
		}
		setZoom(zoomLevel);
	}

	void onSizeChanged() {
		if (pendingSpan != null) {
			zoomToSpan(pendingSpan[0], pendingSpan[1]);
			pendingSpan = null;
		}
	}
}
