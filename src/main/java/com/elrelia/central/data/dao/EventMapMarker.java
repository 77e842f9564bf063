/*
 * Picks map artwork for an event from its category and severity. Each constant pairs a marker
 * drawable with a combined category-and-safety icon drawable. getEventMapMarker walks the six
 * categories and, within each, chooses the RED variant only for SafetyLevel.RED, treating every
 * other severity as YELLOW.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

public enum EventMapMarker {
	/**
	 * The GENERAL pair reuses the lane handling category-and-safety icons as its second resource,
	 * so GENERAL and LANE_HANDLING events show the same small icon while keeping distinct markers.
	 */
	GENERAL_RED(R.drawable.icon_trips_event_marker_general_red, R.drawable.icon_trips_event_category_and_safety_lane_handling_red),
	GENERAL_YELLOW(R.drawable.icon_trips_event_marker_general_yellow, R.drawable.icon_trips_event_category_and_safety_lane_handling_yellow),
	BRAKE_RED(R.drawable.icon_trips_event_marker_brake_red, R.drawable.icon_trips_event_category_and_safety_brake_red),
	BRAKE_YELLOW(R.drawable.icon_trips_event_marker_brake_yellow, R.drawable.icon_trips_event_category_and_safety_brake_yellow),
	SPEEDING_RED(R.drawable.icon_trips_event_marker_speed_red, R.drawable.icon_trips_event_category_and_safety_speeding_red),
	SPEEDING_YELLOW(R.drawable.icon_trips_event_marker_speed_yellow, R.drawable.icon_trips_event_category_and_safety_speeding_yellow),
	LANE_HANDLING_RED(R.drawable.icon_trips_event_marker_car_red, R.drawable.icon_trips_event_category_and_safety_lane_handling_red),
	LANE_HANDLING_YELLOW(R.drawable.icon_trips_event_marker_car_yellow, R.drawable.icon_trips_event_category_and_safety_lane_handling_yellow),
	ACCELERATING_RED(R.drawable.icon_trips_event_marker_accelerating_red, R.drawable.icon_trips_event_category_and_safety_accelerating_red),
	ACCELERATING_YELLOW(R.drawable.icon_trips_event_marker_accelerating_yellow, R.drawable.icon_trips_event_category_and_safety_accelerating_yellow),
	CORNERING_RED(R.drawable.icon_trips_event_marker_corner_red, R.drawable.icon_trips_event_category_and_safety_cornering_red),
	CORNERING_YELLOW(R.drawable.icon_trips_event_marker_corner_yellow, R.drawable.icon_trips_event_category_and_safety_cornering_yellow),
	;

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final int markerImageResource;
	/**
	 * Both fields hold drawable resource ids to be resolved through Android resources, not images
	 * themselves.
	 */
	private final int categoryAndSafetyIconImageResource;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	private EventMapMarker(int pMarkerImageResource, int pCategoryAndSafetyIconImageResource) {
		markerImageResource = pMarkerImageResource;
		categoryAndSafetyIconImageResource = pCategoryAndSafetyIconImageResource;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public int getMarkerImageResource() {
		return markerImageResource;
	}

	public int getCategoryAndSafetyIconImageResource() {
		return categoryAndSafetyIconImageResource;
	}

	// -------------------------------------------------------------------------------------
	// Statics
	// -------------------------------------------------------------------------------------
	public static EventMapMarker getEventMapMarker(Event event) {
		// Categories are compared by identity against the CategoryType constants, and a null
		// category skips every branch. Severity is tested only for RED, so any other level,
		// including null, picks the YELLOW member; a BRAKING event with a non-RED severity, for
		// example, gets BRAKE_YELLOW.
		if (event.getCategory() == CategoryType.GENERAL) {
			return event.getSeverity() == SafetyLevel.RED ? GENERAL_RED : GENERAL_YELLOW;
		} else if (event.getCategory() == CategoryType.BRAKING) {
			return event.getSeverity() == SafetyLevel.RED ? BRAKE_RED : BRAKE_YELLOW;
		} else if (event.getCategory() == CategoryType.SPEEDING) {
			return event.getSeverity() == SafetyLevel.RED ? SPEEDING_RED : SPEEDING_YELLOW;
		} else if (event.getCategory() == CategoryType.LANE_HANDLING) {
			return event.getSeverity() == SafetyLevel.RED ? LANE_HANDLING_RED : LANE_HANDLING_YELLOW;
		} else if (event.getCategory() == CategoryType.ACCELERATING) {
			return event.getSeverity() == SafetyLevel.RED ? ACCELERATING_RED : ACCELERATING_YELLOW;
		} else if (event.getCategory() == CategoryType.CORNERING) {
			return event.getSeverity() == SafetyLevel.RED ? CORNERING_RED : CORNERING_YELLOW;
		}

		// Reached only when the category matches none of the six branches, which with the current
		// CategoryType constants means a null category; the result is then yellow regardless of
		// severity, even a RED one.
		return GENERAL_YELLOW;
	}
}
