/*
 * Shows one vehicle marker on a Google Maps view and reports taps on it. setItem stores the item
 * and calls populate, and the framework then reads size() and createItem() to load it. onTap gives
 * the item focus and notifies the listener. The shadow pass is skipped in draw.
 */
package com.elrelia.central.ui.widgets.livefleet;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class VehicleItemizedOverlay<T extends OverlayItem> extends ItemizedOverlay {
    private OnVehicleTappedListener mOnVehicleTappedListener;
    private OverlayItem mVehicleOverlayItem;

    public interface OnVehicleTappedListener {
        void onVehicleTapped();
    }

    public VehicleItemizedOverlay(Drawable defaultMarker) {
        // boundCenterBottom sets the drawable's bounds so its bottom centre sits on the item's geo
        // point.
        super(boundCenterBottom(defaultMarker));
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mVehicleOverlayItem;
    }

    @Override
    public int size() {
        // The count is fixed at one, and createItem returns the same stored item for every index
        // it is asked for.
        return 1;
    }

    public void setItem(OverlayItem overlayItem) {
        mVehicleOverlayItem = overlayItem;
        // populate must follow every change, so the overlay reloads its item through size() and
        // createItem().
        populate();
    }

    public OverlayItem getItem() {
        return mVehicleOverlayItem;
    }

    @Override
    protected boolean onTap(int index) {
        // The tap is consumed only when an item is set; returning false lets other overlays handle
        // it.
        boolean ret = false;
        if(mVehicleOverlayItem != null) {
            if(mOnVehicleTappedListener != null) {
                mOnVehicleTappedListener.onVehicleTapped();
            }
            setFocus(mVehicleOverlayItem);
            ret = true;
        }
        return ret;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Only the non-shadow pass draws, so the marker appears without a shadow.
        if (!shadow) {
            super.draw(canvas, mapView, false);
        }
    }

    public void setOnVehicleTappedListener(OnVehicleTappedListener listener) {
        mOnVehicleTappedListener = listener;
    }

}
