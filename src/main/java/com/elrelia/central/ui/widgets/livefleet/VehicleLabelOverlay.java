/*
 * Draws a label view as a bitmap beside a vehicle marker at a fixed geo point. On each non-shadow
 * pass it renders the LinearLayout offscreen at its layout-params size. It then projects the point
 * to screen pixels and places the bitmap's top-left corner a set gap to the right of the marker's
 * right edge, level with the marker's top. The marker drawable is used only for its intrinsic
 * size.
 */
package com.elrelia.central.ui.widgets.livefleet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class VehicleLabelOverlay extends Overlay {
    /**
     * Gap between the marker and the label; draw converts it from dp to pixels.
     */
    private static final int LABEL_DISTANCE_FROM_MARKER_PIXELS = 10;

    private final GeoPoint mGeoPoint;
    private final Drawable mMarkerDrawable;
    private final LinearLayout mLayoutLabel;

    public VehicleLabelOverlay(GeoPoint geoPoint, Drawable markerDrawable, LinearLayout layoutLabel) {
        mGeoPoint = geoPoint;
        mMarkerDrawable = markerDrawable;
        mLayoutLabel = layoutLabel;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            // The label is re-rendered into a new bitmap on every draw, so changes to its views
            // show on the next redraw.
            Bitmap labelBitmap = loadBitmapFromView(mLayoutLabel);
            Point point = new Point();
            Projection projection = mapView.getProjection();
            // toPixels writes the screen position for the current pan and zoom into point, so it
            // is recomputed on each draw.
            projection.toPixels(mGeoPoint, point);

            // For example, 10 dp at density 1.5 gives 15 pixels.
            int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    VehicleLabelOverlay.LABEL_DISTANCE_FROM_MARKER_PIXELS, mLayoutLabel.getContext()
                            .getResources().getDisplayMetrics());

            // Half the marker width from the point is the right edge of a bottom-centred marker.
            int topRightX = point.x + mMarkerDrawable.getIntrinsicWidth() / 2;
            // A bottom-centred marker ends at the point, so its top is one marker height above it.
            // Example: point (200, 300), a 40x60 marker and a 15 px gap give topRightX 220,
            // topRightY 240, and the label's top-left at (235, 240).
            int topRightY = point.y - (mMarkerDrawable.getIntrinsicHeight());
            Point topLeftLabelPosition = new Point(topRightX + distance, topRightY);
            canvas.drawBitmap(labelBitmap, topLeftLabelPosition.x, topLeftLabelPosition.y, null);
        }
        // The base overlay draw runs on both passes, after the label has been drawn.
        super.draw(canvas, mapView, shadow);
    }

    private Bitmap loadBitmapFromView(LinearLayout layout) {
        // The layout params must hold fixed pixel sizes: MATCH_PARENT or WRAP_CONTENT are
        // negative, and createBitmap rejects sizes that are not positive.
        int labelWidth = layout.getLayoutParams().width;
        int labelHight = layout.getLayoutParams().height;

        Bitmap bitmap = Bitmap.createBitmap(labelWidth, labelHight, Bitmap.Config.ARGB_8888);
        Canvas helperCanvas = new Canvas(bitmap);
        // The label is measured to exactly its size, so children that fill or weight it fit it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(labelWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(labelHight, View.MeasureSpec.EXACTLY));
        // layout positions the children inside the bitmap's bounds before draw paints them onto
        // the helper canvas.
        layout.layout(0, 0, labelWidth, labelHight);
        layout.draw(helperCanvas);
        return bitmap;
    }
}
