/*
 * Maps a heading in whole degrees onto one of eight compass points. Each point carries a short
 * text label and two drawable ids, one for a list-item icon and one for a map marker.
 * getCompassHeading slices the circle into sectors by testing upper bounds in ascending order, so
 * each branch only needs its upper edge.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

import java.io.Serializable;

public enum CompassHeading implements Serializable {

	/*
	 * NOTE: Make sure to keep [*drawable/icon_live_fleet_vehicle_item_compass_heading**]
	 * and [*drawable/icon_live_fleet_map_vehicle_marker_compass_heading**] exist for each direction
	 */

	NORTH("N", R.drawable.icon_live_fleet_vehicle_item_compass_heading_n, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_n),
	NORTH_EAST("NE", R.drawable.icon_live_fleet_vehicle_item_compass_heading_ne, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_ne),
	EAST("E", R.drawable.icon_live_fleet_vehicle_item_compass_heading_e, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_e),
	SOUTH_EAST("SE", R.drawable.icon_live_fleet_vehicle_item_compass_heading_se, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_se),
	SOUTH("S", R.drawable.icon_live_fleet_vehicle_item_compass_heading_s, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_s),
	SOUTH_WEST("SW", R.drawable.icon_live_fleet_vehicle_item_compass_heading_sw, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_sw),
	WEST("W", R.drawable.icon_live_fleet_vehicle_item_compass_heading_w, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_w),
	NORTH_WEST("NW", R.drawable.icon_live_fleet_vehicle_item_compass_heading_nw, R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_nw),
	;

	// -------------------------------------------------------------------------------------
	// Member Variables
	// -------------------------------------------------------------------------------------
	private final String label;
	private final int liveFleetVehicleItemResource;
	private final int liveFleetMapVehicleMarkerResource;

	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	private CompassHeading(String pLabel, int pLiveFleetVehicleItemResource, int pLiveFleetMapVehicleMarkerResource) {
		label = pLabel;
		liveFleetVehicleItemResource = pLiveFleetVehicleItemResource;
		liveFleetMapVehicleMarkerResource = pLiveFleetMapVehicleMarkerResource;
	}

	// -------------------------------------------------------------------------------------
	// Getters
	// -------------------------------------------------------------------------------------
	public String getLabel() {
		return label;
	}

	public int getLiveFleetVehicleItemResource() {
		return liveFleetVehicleItemResource;
	}

	public int getLiveFleetMapVehicleMarkerResource() {
		return liveFleetMapVehicleMarkerResource;
	}

	// -------------------------------------------------------------------------------------
	// Statics
	// -------------------------------------------------------------------------------------
	public static CompassHeading getCompassHeading(int headingDegreeAngle) {
		// North covers both ends of the circle, 0 to 21 and 339 upward, so 350 and 5 both yield
		// NORTH. Inputs are not normalized first, so negative values pass the first test and 360
		// or more pass the second, and both also give NORTH.
		if (headingDegreeAngle < 22 || headingDegreeAngle > 338) {
			return NORTH;
		} else if (headingDegreeAngle < 68) {
			return NORTH_EAST;
		} else if (headingDegreeAngle < 112) {
			return EAST;
		} else if (headingDegreeAngle < 158) {
			return SOUTH_EAST;
		} else if (headingDegreeAngle < 202) {
			return SOUTH;
		} else if (headingDegreeAngle < 248) {
			return SOUTH_WEST;
		} else if (headingDegreeAngle < 292) {
			return WEST;
		} else {
			return NORTH_WEST;
		}
	}
}
