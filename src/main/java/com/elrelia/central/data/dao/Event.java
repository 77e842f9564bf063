/*
 * Describes a single recorded driving event: where and when it happened, its severity, type and
 * category, its duration, and its measured speed next to the speed limit. Every field except the
 * address is fixed at construction, and the address is attached later through setAddress. Events
 * order by time so a list can be sorted chronologically. The non-static inner address class ties
 * each address instance to an enclosing Event.
 */
package com.elrelia.central.data.dao;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable, Comparable<Event> {
	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final long id;
	private final GpsPoint point;
	private final SafetyLevel severity;
	private final EventType eventType;
	private final long duration;
	private final CategoryType category;
	private final Date time;
	private final int speed;
	private final int speedLimit;
	/**
	 * Left null by the constructor and only filled in by setAddress, so getAddress returns null
	 * until then; callers must check it before reading the street or city.
	 */
	private EventAddress eventAddress;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	public Event(long pId, GpsPoint pPoint, SafetyLevel pSeverity, EventType pEventType, long pDuration, CategoryType pCategory, Date pTime, int pSpeed, int pSpeedLimit) {
		id = pId;
		point = pPoint;
		severity = pSeverity;
		eventType = pEventType;
		// Duration, speed and speed limit are stored exactly as given, with no unit conversion and
		// no comparison between speed and limit.
		duration = pDuration;
		category = pCategory;
		time = pTime;
		speed = pSpeed;
		speedLimit = pSpeedLimit;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public long getId() {
		return id;
	}

	public GpsPoint getPoint() {
		return point;
	}

	public SafetyLevel getSeverity() {
		return severity;
	}

	public EventType getEventType() {
		return eventType;
	}

	public long getDuration() {
		return duration;
	}

	public CategoryType getCategory() {
		return category;
	}

	public Date getTime() {
		return time;
	}

	public int getSpeed() {
		return speed;
	}

	public int getSpeedLimit() {
		return speedLimit;
	}

	public EventAddress getAddress() {
		return eventAddress;
	}

	// -------------------------------------------------------------------------------------
	// Setters
	// -------------------------------------------------------------------------------------
	public void setAddress(EventAddress pEventAddress) {
		eventAddress = pEventAddress;
	}

	// -------------------------------------------------------------------------------------
	// Others
	// -------------------------------------------------------------------------------------
	@Override
	public int compareTo(Event another) {
		// Orders by Date, earliest first; two events at the same millisecond compare as 0 even if
		// their ids differ, and a null time on either side throws NullPointerException.
		return getTime().compareTo(another.getTime());
	}

	// -------------------------------------------------------------------------------------
	// EventAddress Inner Class
	// -------------------------------------------------------------------------------------
	public class EventAddress implements Serializable {
		// -------------------------------------------------------------------------------------
		// Member Variables
		// -------------------------------------------------------------------------------------
		private final String streetName;
		private final String cityName;
		private final String countryName;

		// -------------------------------------------------------------------------------------
		// Constructor
		// -------------------------------------------------------------------------------------
		public EventAddress(String pStreetName, String pCityName, String pCountryName) {
			// Because EventAddress is an inner, non-static class, constructing one needs an
			// enclosing Event, as in event.new EventAddress(street, city, country), and
			// serializing an address also serializes that Event.
			streetName = pStreetName;
			cityName = pCityName;
			countryName = pCountryName;
		}

		// -------------------------------------------------------------------------------------
		// Getters
		// -------------------------------------------------------------------------------------
		public String getStreetName() {
			return streetName;
		}

		public String getCityName() {
			return cityName;
		}

		public String getCountryName() {
			return countryName;
		}
	}
}
