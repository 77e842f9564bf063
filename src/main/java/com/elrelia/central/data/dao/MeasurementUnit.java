/*
 * Enumerates the two supported unit systems, each with a numeric code and labels for distance and
 * speed, and offers lookup by code plus rounding conversions from kilometres to miles.
 */
package com.elrelia.central.data.dao;

import java.io.Serializable;

public enum MeasurementUnit implements Serializable {

	MILE(0, "mile", "miles/h"),
	KM(1, "km", "km/h");

	private final int code;
	private final String distance;
	private final String speed;

	private MeasurementUnit(int code, String distance, String speed) {
		this.code = code;
		this.distance = distance;
		this.speed = speed;
	}

	public int getCode() {
		return code;
	}

	public String getDistance() {
		return distance;
	}

	public String getSpeed() {
		return speed;
	}

	/**
	 * Linear scan of values(); an unknown code such as 5 falls back to MILE through
	 * getDefaultMeasurementUnit rather than returning null.
	 */
	public static MeasurementUnit getMeasurementUnitByCode(int code) {
		for (MeasurementUnit measurementUnit : MeasurementUnit.values()) {
			if (measurementUnit.getCode() == code) {
				return measurementUnit;
			}
		}

		// default
		return MeasurementUnit.getDefaultMeasurementUnit();
	}

	public static MeasurementUnit getDefaultMeasurementUnit() {
		return MeasurementUnit.MILE;
	}

	/**
	 * Convert Kilometer per Hours to Miles per Hours.
	 */
	public static int convertToMilesPerHours(int kmh) {
		// The factor is miles per kilometre: 100 km/h gives 62.137, which Math.round turns into 62
		// before the long is cast to int.
		return (int) Math.round(kmh * 0.621371192237334);
	}

	/**
	 * Convert Kilometer to Miles.
	 */
	public static int convertToMiles(int km) {
		return (int) Math.round(km * 0.621371192237334);
	}
}
