/*
 * Enumerates driving-event categories. Each constant pairs an integer code with a name string
 * resource and two drawable resources, one general icon and one for trip-event display. Codes
 * arriving as plain integers are mapped back to a constant by a linear scan, with GENERAL as the
 * fallback.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

import java.io.Serializable;

public enum CategoryType implements Serializable {

	/*
	 * NOTE: Make sure to keep [*drawable/icon_category_type**]
	 * and [*drawable/icon_trips_event_category_type**] exist for each type
	 */

	GENERAL(0, R.string.category_type_general, R.drawable.icon_category_type_general, R.drawable.icon_trips_event_category_type_general),
	BRAKING(1, R.string.category_type_braking, R.drawable.icon_category_type_brake, R.drawable.icon_trips_event_category_type_brake),
	SPEEDING(2, R.string.category_type_speeding, R.drawable.icon_category_type_speed, R.drawable.icon_trips_event_category_type_speed),
	LANE_HANDLING(3, R.string.category_type_lane_handling, R.drawable.icon_category_type_car, R.drawable.icon_trips_event_category_type_car),
	ACCELERATING(4, R.string.category_type_accelerating, R.drawable.icon_category_type_accelerating, R.drawable.icon_trips_event_category_type_accelerating),
	CORNERING(5, R.string.category_type_cornering, R.drawable.icon_category_type_corner, R.drawable.icon_trips_event_category_type_corner);

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final int code;
	/**
	 * These three fields are Android resource ids, not the strings or images themselves; resolve
	 * them through Resources or a Context before display.
	 */
	private final int nameResource;
	private final int categoryImage;
	private final int tripEventCategoryImage;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	private CategoryType(int pCode, int pNameResource, int pCategoryImage, int pTripEventCategoryImage) {
		code = pCode;
		nameResource = pNameResource;
		categoryImage = pCategoryImage;
		tripEventCategoryImage = pTripEventCategoryImage;
	}

	// -------------------------------------------------------------------------------------
	// Statics
	// -------------------------------------------------------------------------------------
	public static CategoryType getCategoryTypeByCode(int pCode) {
		// Scans values() in declaration order and returns the first constant whose code equals
		// pCode; codes 0 to 5 are each used once, so at most one constant can match.
		for (CategoryType type : CategoryType.values()) {
			if (type.getCode() == pCode) {
				return type;
			}
		}

		// Any code with no matching constant, such as 6 or -1, yields GENERAL rather than null, so
		// callers need no null check; it also means an unknown code cannot be told apart from a
		// real code 0.
		return GENERAL;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public int getCode() {
		return code;
	}

	public int getNameResource() {
		return nameResource;
	}

	public int getImageResource() {
		return categoryImage;
	}

	public int getTripEventImageResource() {
		return tripEventCategoryImage;
	}
}
