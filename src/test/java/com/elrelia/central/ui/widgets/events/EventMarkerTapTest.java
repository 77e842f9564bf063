package com.elrelia.central.ui.widgets.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrelia.central.data.dao.Event;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map's projection and zoom, and a tap on an event marker reaching the events overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMarkerTapTest {

    private MapView mMapView;

    @Before
    public void setUp() {
        mMapView = new MapView(RuntimeEnvironment.getApplication(), "key");
        mMapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mMapView.layout(0, 0, 480, 800);
    }

    @Test
    public void projectionIsWebMercatorAndZoomFitsTheSpan() {
        Projection projection = mMapView.getProjection();
        mMapView.getController().setZoom(1);

        // At zoom 1 the equator is 256 px long; 60 degrees north lies 53.7 px above the equator.
        assertEquals(new Point(240 + 64, 400), projection.toPixels(new GeoPoint(0, 90000000), null));
        assertEquals(new Point(240, 346), projection.toPixels(new GeoPoint(60000000, 0), null));

        mMapView.getController().setZoom(15);
        mMapView.getController().animateTo(new GeoPoint(32085300, 34781800));
        assertEquals(new Point(240, 400), projection.toPixels(new GeoPoint(32085300, 34781800), null));
        assertEquals(new Point(17, 765), projection.toPixels(projection.fromPixels(17, 765), null));

        // 90 degrees of longitude is 32 * 2^zoom px: 256 px at zoom 3 fits in 480, 512 at 4 does not.
        mMapView.getController().zoomToSpan(0, 90000000);
        assertEquals(3, mMapView.getZoomLevel());
        mMapView.getController().zoomToSpan(0, 0);
        assertEquals(21, mMapView.getZoomLevel());
    }

    @Test
    public void tapOnAMarkerSelectsItsEventAndATapBesideItNothing() {
        mMapView.getController().setZoom(15);
        mMapView.getController().animateTo(new GeoPoint(32085300, 34781800));
        EventsItemizedOverlay<EventOverlayItem> overlay = new EventsItemizedOverlay<EventOverlayItem>(marker());
        GeoPoint[] points = { new GeoPoint(32085300, 34781800), new GeoPoint(32085300, 34786800) };
        for (int i = 0; i < points.length; i++) {
            overlay.addOverlay(new EventOverlayItem(points[i], new Event(i, null, null, null, 0, null, null, 0, 0), marker()));
        }
        overlay.update();
        mMapView.getOverlays().add(overlay);
        final Event[] selected = new Event[1];
        overlay.setOnEventSelectedListener((index, event) -> selected[0] = event);

        // The 20 x 30 marker stands on its point: 10 px below the point is off it, 15 px above is on it.
        Point second = mMapView.getProjection().toPixels(points[1], null);
        tap(second.x, second.y + 10);
        assertNull(selected[0]);
        tap(second.x, second.y - 15);
        assertEquals(1, selected[0].getId());
        assertEquals(1, overlay.getCurrentEventSelectedIndex());
    }

    private static ShapeDrawable marker() {
        ShapeDrawable marker = new ShapeDrawable();
        marker.setIntrinsicWidth(20);
        marker.setIntrinsicHeight(30);
        return marker;
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
