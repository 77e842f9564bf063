package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The trips screen's drawer of trip details.
 */
public class TripPanelSlidingDrawer extends SlidingDrawer {

    /**
     * Inflated from layout attributes; it behaves as a plain SlidingDrawer.
     */
    public TripPanelSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
