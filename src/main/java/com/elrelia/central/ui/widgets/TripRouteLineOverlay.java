/*
 * Draws a dashed straight line between two geographic points on a map view. The points are fixed
 * at construction. On each non-shadow draw pass the Paint colour is chosen by map mode, both
 * points are projected to screen pixels with the map's current Projection, and the line is drawn
 * between them, so it follows panning and zooming.
 */
package com.elrelia.central.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class TripRouteLineOverlay extends Overlay {

   private static final String ROUTE_COLOR_MAP = "#575757";
   private static final String ROUTE_COLOR_SATELLITE = "#A2D018";

   private GeoPoint mSourcePoint;
   private GeoPoint mDestinationPoint;

   /**
    * One Paint is shared by every instance and draw changes its colour in place, so each draw must
    * set colour and alpha before drawing.
    */
   private static final Paint sPaint;

   static {
      sPaint = new Paint();
      sPaint.setDither(true);
      sPaint.setAntiAlias(true);
      sPaint.setColor(Color.parseColor(ROUTE_COLOR_MAP));
      // Set after the colour because setColor also replaces the alpha channel; draw sets it again
      // after each setColor.
      sPaint.setAlpha(150);
      sPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      // Dashes of 10 pixels with 2-pixel gaps, the pattern starting 1 pixel in.
      sPaint.setPathEffect(new DashPathEffect(new float[] { 10, 2 }, 1));
      sPaint.setStrokeWidth(6);
   }

   public TripRouteLineOverlay(GeoPoint source, GeoPoint destination) {
      mSourcePoint = source;
      mDestinationPoint = destination;
   }

   public void draw(Canvas canvas, MapView map, boolean shadow) {
      // The shadow pass draws nothing here, so the line gets no shadow.
      if (!shadow) {
         if (map.isSatellite()) {
            sPaint.setColor(Color.parseColor(ROUTE_COLOR_SATELLITE));
         } else {
            sPaint.setColor(Color.parseColor(ROUTE_COLOR_MAP));
         }
         sPaint.setAlpha(150);

         Point sourceScreenPoint = new Point();
         Point destinationScreenPoint = new Point();

         Projection proj = map.getProjection();
         proj.toPixels(mSourcePoint, sourceScreenPoint);
         proj.toPixels(mDestinationPoint, destinationScreenPoint);

         canvas.drawLine(sourceScreenPoint.x, sourceScreenPoint.y, destinationScreenPoint.x, destinationScreenPoint.y, sPaint);
      }
      super.draw(canvas, map, shadow);
   }
}
