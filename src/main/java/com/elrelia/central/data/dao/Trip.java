/*
 * Holds one recorded trip: its fixed summary (times, safety level, top speed, vehicle, end
 * positions, distance) is set in the constructor, while events, GPS points and the two addresses
 * are attached later through setters. Callers check isTripFullyLoaded before relying on the detail
 * lists. Each address field has its own lock object, so address reads and writes synchronize only
 * on that object. Trips compare by start time, so sorting a list orders them chronologically.
 */
package com.elrelia.central.data.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Trip implements Serializable, Comparable<Trip> {
    private final long id;
    private final Date startTime;
    private final Date endTime;
    private final SafetyLevel safetyLevel;
    private final int topSpeed;
    private final String vehicle;
    private final GpsPoint startPosition;
    private final GpsPoint endPosition;
    private final int distance;
    /**
     * Null here means not loaded yet, which is different from an empty list; isTripFullyLoaded
     * relies on that difference.
     */
    private List<Event> events = null;
    private List<GpsPoint> gpsPoints = null;
    private String startAddress;
    private String endAddress;
    /**
     * -1 means the count has not been computed yet. The getter fills it in on the first call, and
     * setEvents clears it.
     */
    private int numberOfNotEndingEvents = -1;
    /**
     * Two separate locks, so setting the end address never waits on a reader or writer of the
     * start address.
     */
    private MutexObject startAddressMutex = new MutexObject();
    private MutexObject endAddressMutex = new MutexObject();

    public Trip(long id, Date startTime, Date endTime, SafetyLevel safetyLevel, int topSpeed, String vehicle,
                GpsPoint startPosition, GpsPoint endPosition, int distance) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.safetyLevel = safetyLevel;
        this.topSpeed = topSpeed;
        this.vehicle = vehicle;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.distance = distance;
    }

    public long getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public SafetyLevel getSafetyLevel() {
        return safetyLevel;
    }

    public int getTopSpeed() {
        return topSpeed;
    }

    public String getVehicle() {
        return vehicle;
    }

    public GpsPoint getStartPosition() {
        return startPosition;
    }

    public GpsPoint getEndPosition() {
        return endPosition;
    }

    public int getDistance() {
        return distance;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<GpsPoint> getGpsPoints() {
        return gpsPoints;
    }



    public String getStartAddress() {
        synchronized (startAddressMutex) {
            return startAddress;
        }
    }

    public String getEndAddress() {
        synchronized (endAddressMutex) {
            return endAddress;
        }
    }

    public void setEvents(List<Event> events) {
        this.events = events;
        numberOfNotEndingEvents = -1;
    }

    public void setGpsPoints(List<GpsPoint> gpsPoints) {
        this.gpsPoints = gpsPoints;
    }

    /**
     * True only once both setEvents and setGpsPoints have received non-null lists. An empty list
     * counts as loaded, so a trip with no events can still report true.
     */
    public boolean isTripFullyLoaded() {
        return (events != null && gpsPoints != null);
    }

    public void setStartAddress(String startAddress) {
        synchronized (startAddressMutex) {
            this.startAddress = startAddress;
        }
    }

    public void setEndAddress(String endAddress) {
        synchronized (endAddressMutex) {
            this.endAddress = endAddress;
        }
    }

    /**
     * Counts events that are not trip start or end markers, whether real or estimated. The result
     * is cached on the first call, until setEvents. With null or empty events it caches 0.
     */
    public int getNumberOfNotEndingEvents() {
        // Any negative value means the count is not cached. For example, events of TRIP_START, two
        // other events and TRIP_END give a cached count of 2.
        if (numberOfNotEndingEvents <= -1) {
            numberOfNotEndingEvents = 0;
            if (events != null && events.size() > 0) {
                for (Event e : events) {
                    if (e.getEventType() != EventType.TRIP_START && e.getEventType() != EventType.TRIP_END &&
                            e.getEventType() != EventType.ESTIMATED_TRIP_START && e.getEventType() != EventType.ESTIMATED_TRIP_END) {
                        numberOfNotEndingEvents++;
                    }
                }
            }
        }

        return numberOfNotEndingEvents;
    }

    @Override
    public int compareTo(Trip trip) {
        return getStartTime().compareTo(trip.getStartTime());
    }

    /**
     * Serializable because Trip is serializable and these lock objects are ordinary fields that
     * get written with it.
     */
    private class MutexObject implements Serializable {
    }
}
