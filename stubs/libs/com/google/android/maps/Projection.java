/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
 * Web Mercator between GeoPoints and the MapView's pixels: at zoom level 1 the equator is 256 pixels
 * long, and each level doubles it; the map's centre is at the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		Point point = out != null ? out : new Point();
		double worldSize = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.center;
		point.x = (int) Math.round((x(in) - x(center)) * worldSize + mapView.getWidth() / 2.0);
		point.y = (int) Math.round((y(in) - y(center)) * worldSize + mapView.getHeight() / 2.0);
		return point;
	}

	public GeoPoint fromPixels(int x, int y) {
		double worldSize = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.center;
		double worldX = x(center) + (x - mapView.getWidth() / 2.0) / worldSize;
		double worldY = y(center) + (y - mapView.getHeight() / 2.0) / worldSize;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round((worldX * 360 - 180) * 1E6));
	}

	static double worldSize(int zoomLevel) {
		return 128.0 * (1 << zoomLevel);
	}

	/** West edge 0, east edge 1. */
	static double x(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** North edge 0, south edge 1. */
	static double y(GeoPoint point) {
		double latitude = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2;
	}
}
