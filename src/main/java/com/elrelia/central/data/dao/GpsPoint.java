/*
 * Immutable timestamped position with a heading. It can move between components by Java
 * serialization or a Parcel, or be converted to a GeoPoint for map display. Points sort by
 * timestamp, and getNewCopy returns an independent instance whose Date is not shared with the
 * original.
 */
package com.elrelia.central.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.Date;

public class GpsPoint implements Serializable, Comparable<GpsPoint>, Parcelable {
	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final double latitude;
	private final double longitude;
	private final int heading;
	private final Date timeStamp;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	public GpsPoint(double pLatitude, double pLongitude, int pHeading, Date pTimeStamp) {
		latitude = pLatitude;
		longitude = pLongitude;
		heading = pHeading;
		timeStamp = pTimeStamp;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getHeading() {
		return heading;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	// -------------------------------------------------------------------------------------
	// Others
	// -------------------------------------------------------------------------------------
	@Override
	public int compareTo(GpsPoint another) {
		// Both timestamps must be non-null; points with equal timestamps compare as 0 whatever
		// their positions.
		return getTimeStamp().compareTo(another.getTimeStamp());
	}

	public static GeoPoint toGeoPoint(GpsPoint gpsPoint) {
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated toward
		// zero: latitude 51.5074567 becomes 51507456, dropping anything finer than one
		// microdegree.
		return new GeoPoint((int) (gpsPoint.getLatitude() * 1E6), (int) (gpsPoint.getLongitude() * 1E6));
	}

	public GpsPoint getNewCopy() {
		double latitudeCopy = latitude;
		double longitudeCopy = longitude;
		int headingCopy = heading;

		Date timeStampCopy;
		// Date is mutable, so the timestamp is cloned to keep the copy from sharing it, while a
		// null timestamp stays null.
		if (timeStamp != null) {
			timeStampCopy = new Date(timeStamp.getTime());
		} else {
			timeStampCopy = null;
		}

		return new GpsPoint(latitudeCopy, longitudeCopy, headingCopy, timeStampCopy);
	}

	// -------------------------------------------------------------------------------------
	// Parcelable Implementation
	// -------------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor below must read back in
		// exactly the same order and types; timeStamp must be non-null here because it is written
		// as epoch milliseconds.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(heading);
		dest.writeLong(timeStamp.getTime());
	}

	private GpsPoint(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		heading = in.readInt();
		timeStamp = new Date(in.readLong());
	}

	public static final Parcelable.Creator<GpsPoint> CREATOR = new Parcelable.Creator<GpsPoint>() {
		@Override
		public GpsPoint createFromParcel(Parcel in) {
			return new GpsPoint(in);
		}

		@Override
		public GpsPoint[] newArray(int size) {
			return new GpsPoint[size];
		}
	};
}
