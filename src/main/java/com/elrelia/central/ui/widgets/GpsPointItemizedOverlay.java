package com.elrelia.central.ui.widgets;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map overlay of a trip's GPS points, dots or heading arrows centred on their points.
 */
public class GpsPointItemizedOverlay<T extends OverlayItem> extends ItemizedOverlay {

    private ArrayList<GpsPointOverlayItem> mOverlays = new ArrayList<GpsPointOverlayItem>();

    public GpsPointItemizedOverlay(Drawable defaultMarker) {
        // boundCenter centres the default marker on each item's point.
        super(boundCenter(defaultMarker));
    }

    @Override
    protected OverlayItem createItem(int index) {
        return mOverlays.get(index);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    /**
     * The item is drawn from the next update on.
     */
    public void addOverlay(GpsPointOverlayItem overlay) {
        // Sets the marker's bounds so that it is centred on its point, like the default marker.
        boundCenter(overlay.getMarker(0));
        mOverlays.add(overlay);
    }

    public void update() {
        // populate must run after items change and before they are drawn or tapped; it calls
        // createItem for each index.
        populate();
    }

    public void clear() {
        mOverlays.clear();
        // Repopulated at once so no removed item is drawn or tapped.
        populate();
    }
}
