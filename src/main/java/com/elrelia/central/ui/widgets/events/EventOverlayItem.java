/*
 * Map overlay item that carries an Event and its own marker drawable; its title and snippet are
 * empty strings.
 */
package com.elrelia.central.ui.widgets.events;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.elrelia.central.data.dao.Event;

public class EventOverlayItem extends OverlayItem {

   private Event mEvent;
   private Drawable mDrawableMarker;

   public EventOverlayItem(GeoPoint geoPoint, Event event, Drawable drawableMarker) {
      super(geoPoint, "", "");
      mEvent = event;
      mDrawableMarker = drawableMarker;
   }

   @Override
   public Drawable getMarker(int stateBitset) {
      return mDrawableMarker;
   }

   public Event getEvent() {
      return mEvent;
   }

}
