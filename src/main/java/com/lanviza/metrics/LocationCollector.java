package com.lanviza.metrics;

import android.location.Location;
import android.location.LocationManager;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Event 14: the newest location the app was given, each one once. Before the app gives one, the
 * last known GPS fix is used, where the app may read it.
 */
public class LocationCollector implements Runnable {

    private final EventManager queue;
    private final LocationManager locationManager;
    private Location newest = null;
    private Location sent = null;

    public LocationCollector(EventManager queue, LocationManager locationManager) {
        this.queue = queue;
        this.locationManager = locationManager;
    }

    public synchronized void onLocationChanged(Location location) {
        newest = location;
    }

    @Override
    public synchronized void run() {
        if (newest == null && sent == null) {
            try {
                newest = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // no location permission
            }
        }
        if (newest != null && newest != sent) {
            sent = newest;
            Map map = new HashMap(4);
            map.put("lat", newest.getLatitude());
            map.put("lon", newest.getLongitude());
            map.put("accuracy", newest.getAccuracy());
            queue.addEvent(new Event(14, map));
        }
    }
}
