/*
 * Lists the kinds of driving event with their numeric codes and name string resources. It converts
 * an incoming integer code back to a constant, falling back to NONE for unknown codes.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

import java.io.Serializable;

public enum EventType implements Serializable {
	NONE(0, R.string.event_type_none),
	BRAKING(1, R.string.event_type_braking),
	ACCELERATING(2, R.string.event_type_accelerating),
	BRAKING_INTO_TURN(3, R.string.event_type_braking_into_turn),
	ACCELERATE_INTO_TURN(4, R.string.event_type_accelerate_into_turn),
	ACCELERATE_WHILE_IN_TURN(5, R.string.event_type_accelerate_while_in_turn),
	SUDDEN_BRAKE_IN_TURN(6, R.string.event_type_sudden_brake_in_turn),
	TURNING(7, R.string.event_type_turning),
	TURN_WHILE_ACCELERATING(8, R.string.event_type_turn_while_accelerating),
	BRAKING_WHILE_IN_TURN(9, R.string.event_type_braking_while_in_turn),
	ACCELERATE_WHILE_EXITING_TURN(10, R.string.event_type_accelerate_while_exiting_turn),
	BRAKING_WHILE_EXITING_TURN(11, R.string.event_type_braking_while_exiting_turn),
	LANE_CHANGE(12, R.string.event_type_lane_change),
	BYPASS(13, R.string.event_type_bypass),
	LANE_HANDLING(14, R.string.event_type_lane_handling),
	TRIP_START(15, R.string.event_type_trip_start),
	TRIP_END(16, R.string.event_type_trip_end),
	ESTIMATED_TRIP_START(17, R.string.event_type_estimated_trip_start),
	ESTIMATED_TRIP_END(18, R.string.event_type_estimated_trip_end),
	SPEED_ALERT(19, R.string.event_type_speed_alert),
	COLLISION_SUSPECT(20, R.string.event_type_collision_suspect),
	UTURN(21, R.string.event_type_uturn),
	BRAKING_DRIVING_FORWARD(22, R.string.event_type_braking_driving_forward),
	BRAKING_DRIVING_BACKWARDS(23, R.string.event_type_braking_driving_backwards),
	COLLISION_SUSPECT_BRAKING(24, R.string.event_type_collision_suspect_braking),
	COLLISION_SUSPECT_ACCELERATING(25, R.string.event_type_collision_suspect_accelerating),
	POSTED_SPEED_HW(26, R.string.event_type_posted_speed_hw),
	POSTED_SPEED_CITY(27, R.string.event_type_posted_speed_city),
	/**
	 * Codes jump from 27 to 30, so 28 and 29 have no constant and getEventTypeByCode returns NONE
	 * for them.
	 */
	NO_SEATBELT(30, R.string.event_type_no_seatbelt),
	BACKING(31, R.string.event_type_backing);

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final int code;
	private final int nameResource;

	private EventType(int pCode, int pNameResource) {
		code = pCode;
		nameResource = pNameResource;
	}

	public int getCode() {
		return code;
	}

	public int getNameResource() {
		return nameResource;
	}

	public static EventType getEventTypeByCode(int pCode) {
		// Linear scan over values() in declaration order; each code appears once, so the first
		// match is the only one. Lookup goes by the stored code, not ordinal(): from NO_SEATBELT
		// on, ordinal 28 holds code 30, so ordinals must never stand in for codes.
		for (EventType type : EventType.values()) {
			if (type.getCode() == pCode) {
				return type;
			}
		}

		// Unmatched codes, such as 28 or -1, return NONE, which is also what code 0 maps to, so a
		// bad code cannot be told apart from a real NONE.
		return NONE;
	}
}
