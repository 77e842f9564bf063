/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves.
 * Draws each item's marker at its point (the marker's bounds are relative to that point) and
 * hands a tap on a marker to onTap(index). Markers have no shadow here.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Puts the marker's bottom centre on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	/** Puts the marker's centre on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items anew through size() and createItem(int). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** The focused item is drawn on top of the others. */
	public void setFocus(Item item) {
		focus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, unlike the Maps add-on, which draws each marker's
		// shadow.
		if (!shadow) {
			Point point = new Point();
			for (Item item : drawingOrder()) {
				if (item != null) {
					mapView.getProjection().toPixels(item.getPoint(), point);
					canvas.save();
					canvas.translate(point.x, point.y);
					marker(item).draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	/** The topmost marker under the tap gets it. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		List<Item> order = drawingOrder();
		for (int i = order.size() - 1; i >= 0; i--) {
			Item item = order.get(i);
			if (item != null) {
				mapView.getProjection().toPixels(item.getPoint(), point);
				if (marker(item).getBounds().contains(tap.x - point.x, tap.y - point.y)) {
					return onTap(items.indexOf(item));
				}
			}
		}
		return false;
	}

	private List<Item> drawingOrder() {
		List<Item> order = new ArrayList<Item>(items);
		if (order.remove(focus)) {
			order.add(focus);
		}
		return order;
	}

	private Drawable marker(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : defaultMarker;
	}
}
