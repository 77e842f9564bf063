/*
 * Map overlay holding event markers and a cursor over them for previous/next browsing. Items are
 * added with addOverlay and reach the framework only after update() calls populate(), which reads
 * them back through size and createItem. Taps, previous/next steps and setEventSelected all go
 * through onTap, which moves the cursor, passes index and Event to the OnEventSelectedListener,
 * and focuses the item.
 */
package com.elrelia.central.ui.widgets.events;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.ui.listeners.OnEventSelectedListener;

import java.util.ArrayList;

public class EventsItemizedOverlay<T extends OverlayItem> extends ItemizedOverlay {

   private ArrayList<EventOverlayItem> mOverlays = new ArrayList<EventOverlayItem>();

   private int mCurrentIndexPosition = 0;

   private OnEventSelectedListener mOnEventSelectedListener;

   public EventsItemizedOverlay(Drawable defaultMarker) {
      super(boundCenterBottom(defaultMarker));
      // populate runs even while the list is empty, so the base overlay is ready before anything
      // is added or drawn.
      populate();
   }

   @Override
   protected OverlayItem createItem(int index) {
      return mOverlays.get(index);
   }

   @Override
   public int size() {
      return mOverlays.size();
   }

   public void addOverlay(EventOverlayItem overlay) {
      // boundCenterBottom sets the bounds so the marker's bottom centre sits on the item's point;
      // EventOverlayItem ignores the argument given to getMarker.
      Drawable newMarker = boundCenterBottom(overlay.getMarker(1));
      overlay.setMarker(newMarker);
      mOverlays.add(overlay);
   }

   public void update() {
      populate();
   }

   public void clear() {
      mOverlays.clear();
      // The cursor goes back to the start, so it cannot point past the end of a refilled list.
      mCurrentIndexPosition = 0;
      populate();
   }

   public boolean hasPreviousEvent() {
      return !(mCurrentIndexPosition - 1 < 0);
   }

   public boolean hasNextEvent() {
      // True while at least one item follows the cursor: with 3 items, index 1 gives 2 > 2, false,
      // so the result is true; index 2 gives 3 > 2, so false. An empty list gives false.
      return !(mCurrentIndexPosition + 1 > mOverlays.size() - 1);
   }

   public boolean previousEvent() {
      boolean moved = false;
      if (hasPreviousEvent()) {
         mCurrentIndexPosition--;
         onTap(mCurrentIndexPosition);
         moved = true;
      }
      return moved;
   }

   public boolean nextEvent() {
      boolean moved = false;
      if (hasNextEvent()) {
         mCurrentIndexPosition++;
         onTap(mCurrentIndexPosition);
         moved = true;
      }
      return moved;
   }

   public void setEventSelected(int index) {
      if (index > -1 && index < mOverlays.size()) {
         mCurrentIndexPosition = index;
         onTap(mCurrentIndexPosition);
      }
   }

   public int getCurrentEventSelectedIndex() {
      return mCurrentIndexPosition;
   }

   /**
    * Moves the cursor with no bounds check, listener call or focus change.
    */
   public void setCurrentEventSelectedIndex(int currentEventSelectedIndex) {
      mCurrentIndexPosition = currentEventSelectedIndex;
   }

   public Event getEvent(int index) {
      EventOverlayItem item = mOverlays.get(index);
      return item.getEvent();
   }

   // Focuses the currently selected event; the index argument is not used
   public void setEventFocus(int index) {
      EventOverlayItem item = mOverlays.get(mCurrentIndexPosition);
      setFocus(item);
   }

   @Override
   protected boolean onTap(int index) {
      mCurrentIndexPosition = index;

      EventOverlayItem item = mOverlays.get(mCurrentIndexPosition);

      boolean onTap = false;

      if (item != null) {
         if (mOnEventSelectedListener != null) {
            mOnEventSelectedListener.onEventSelected(mCurrentIndexPosition, item.getEvent());
         }
         setFocus(item);
         onTap = true;
      }

      return onTap;
   }

   @Override
   public void draw(Canvas canvas, MapView mapView, boolean shadow) {
      // Markers are drawn only in the non-shadow pass, so they cast no shadow.
      if (!shadow) {
         super.draw(canvas, mapView, false);
      }
   }

   public void setOnEventSelectedListener(OnEventSelectedListener onEventSelectedListener) {
      mOnEventSelectedListener = onEventSelectedListener;
   }

}
