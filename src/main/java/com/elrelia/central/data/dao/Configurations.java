/*
 * Immutable bundle of app-wide settings for search autocompletion, map display, motion detection
 * and live fleet history. Every value is fixed once in the constructor and only read back through
 * getters afterwards; nothing is derived, defaulted or validated, so zero or negative inputs come
 * back exactly as given.
 */
package com.elrelia.central.data.dao;

public class Configurations {

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final int mSearchBarAutoCompleteMinLength;
	/**
	 * The seconds unit comes only from the field and getter names; nothing here converts it, so a
	 * millisecond-based timer needs the value multiplied by 1000 first.
	 */
	private final int mMapDefaultRefreshTimeSeconds;
	private final int mMapDefaultZoomLevel;
	/**
	 * Stored independently of the threshold below; nothing ties the two together, so callers
	 * decide whether the threshold matters while detection is disabled.
	 */
	private final boolean mMotionDetectionIsEnabled;
	private final int mMotionDetectionThreshold;
	private final int mLiveFleetMaximumRecentlyViewedHistory;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	public Configurations(int pSearchBarAutoCompleteMinLength, int pMapDefaultRefreshTimeSeconds, int pMapDefaultZoomLevel, boolean pMotionDetectionIsEnabled, int pMotionDetectionThreshold, int pLiveFleetMaximumRecentlyViewedHistory) {
		// Parameters are assigned positionally with no checks, so swapping two of the int
		// arguments compiles silently and stores wrong values without any error.
		mSearchBarAutoCompleteMinLength = pSearchBarAutoCompleteMinLength;
		mMapDefaultRefreshTimeSeconds = pMapDefaultRefreshTimeSeconds;
		mMapDefaultZoomLevel = pMapDefaultZoomLevel;
		mMotionDetectionIsEnabled = pMotionDetectionIsEnabled;
		mMotionDetectionThreshold = pMotionDetectionThreshold;
		mLiveFleetMaximumRecentlyViewedHistory = pLiveFleetMaximumRecentlyViewedHistory;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public int getSearchBarAutoCompleteMinLength() {
		return mSearchBarAutoCompleteMinLength;
	}

	public int getMapDefaultRefreshTimeSeconds() {
		return mMapDefaultRefreshTimeSeconds;
	}

	public int getMapDefaultZoomLevel() {
		return mMapDefaultZoomLevel;
	}

	public boolean isMotionDetectionEnabled() {
		return mMotionDetectionIsEnabled;
	}

	public int getMotionDetectionThreshold() {
		return mMotionDetectionThreshold;
	}

	public int getLiveFleetMaximumRecentlyViewedHistory() {
		return mLiveFleetMaximumRecentlyViewedHistory;
	}
}
