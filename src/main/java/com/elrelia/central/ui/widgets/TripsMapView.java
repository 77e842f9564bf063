/*
 * Map view that reports when the zoom level crosses between three bands: close (15 and above),
 * middle (12 to 14) and far (11 and below). After each dispatchDraw it reads the zoom level and
 * calls the matching listener method only when that band differs from the one last recorded.
 */
package com.elrelia.central.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

public class TripsMapView extends MapView {

   public interface OnZoomChangeListener {

      void onCloseZoom();

      void onMiddleZoom();

      void onFarZoom();
   }

   private OnZoomChangeListener mOnZoomChangeListener = null;

   /**
    * Zoom level at which the current band was entered, not the latest level; -1 means no band has
    * been reported yet.
    */
   private int mCurrentZoom = -1;

   public TripsMapView(Context context, String apiKey) {
      super(context, apiKey);
   }

   public TripsMapView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public TripsMapView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public void setOnZoomChangeListener(OnZoomChangeListener onZoomChangeListener) {
      mOnZoomChangeListener = onZoomChangeListener;
      // Resetting to -1 makes the next draw report the current band to the new listener.
      mCurrentZoom = -1;
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      int zoomLevel = getZoomLevel();

      // Close Zoom (15 and above)
      if (zoomLevel > 14) {
         if (mCurrentZoom < 15) {
            mCurrentZoom = zoomLevel;

            if (mOnZoomChangeListener != null) {
               mOnZoomChangeListener.onCloseZoom();
            }
         }

         // Middle Zoom (12/13/14)
      } else if (zoomLevel < 15 && zoomLevel > 11) {
         // Example: going from 16 to 13 finds 16 > 14, calls onMiddleZoom and stores 13; a later
         // change to 12 finds 13 inside 12 to 14 and stays silent.
         if (mCurrentZoom > 14  || mCurrentZoom < 12) {
            mCurrentZoom = zoomLevel;

            if (mOnZoomChangeListener != null) {
               mOnZoomChangeListener.onMiddleZoom();
            }
         }

         // Far Zoom (11 and below)
      } else {
         if (mCurrentZoom > 11 || mCurrentZoom == -1) {
            mCurrentZoom = zoomLevel;

            if (mOnZoomChangeListener != null) {
               mOnZoomChangeListener.onFarZoom();
            }
         }
      }

   }

}
