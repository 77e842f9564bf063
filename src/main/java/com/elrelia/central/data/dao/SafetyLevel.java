/*
 * Defines four safety ratings, each with a numeric code, a display label and five Android color
 * and drawable resource ids. getSafetyLevelByCode maps stored codes back to a constant.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

import java.io.Serializable;

public enum SafetyLevel implements Serializable {

	/**
	 * Codes run 0 to 3 in declaration order and each label equals the constant's name. The
	 * arguments after the label are, in order, dashboardColor, tripColor, tripsBackgroundResource,
	 * tripsListItemSafetyLevelBackgroundResource and graphBackgroundResource.
	 */
	GREY(0, "GREY", R.color.grey, R.color.dashboard_top_panel_value_grey, R.drawable.background_trips_panel_list_item_unselected_grey, R.drawable.background_trips_list_item_trip_safety_level_green, R.drawable.icon_graph_history_item_circle_grey),
	GREEN(1, "GREEN", R.color.green, R.color.dashboard_top_panel_value_green, R.drawable.background_trips_panel_list_item_unselected_green, R.drawable.background_trips_list_item_trip_safety_level_green, R.drawable.icon_graph_history_item_circle_green), YELLOW(2, "YELLOW", R.color.yellow, R.color.dashboard_top_panel_value_yellow, R.drawable.background_trips_panel_list_item_unselected_yellow, R.drawable.background_trips_list_item_trip_safety_level_yellow, R.drawable.icon_graph_history_item_circle_yellow), RED(3, "RED", R.color.red, R.color.dashboard_top_panel_value_red, R.drawable.background_trips_panel_list_item_unselected_red, R.drawable.background_trips_list_item_trip_safety_level_red, R.drawable.icon_graph_history_item_circle_red);

	private final int code;
	private final String label;

	/**
	 * These hold R.color resource ids, not packed color values, so they must be resolved through
	 * Android resources before drawing.
	 */
	private final int dashboardColor;
	private final int tripColor;
	private final int tripsBackgroundResource;
	private final int tripsListItemSafetyLevelBackgroundResource;
	private final int graphBackgroundResource;

	private SafetyLevel(int code, String label, int dashboardColor, int tripColor, int tripsBackgroudResource, int tripsListItemSafetyLevelBackgroundResource, int graphBackgroundResource) {
		this.code = code;
		this.label = label;

		this.dashboardColor = dashboardColor;
		this.tripColor = tripColor;
		this.tripsBackgroundResource = tripsBackgroudResource;
		this.tripsListItemSafetyLevelBackgroundResource = tripsListItemSafetyLevelBackgroundResource;
		this.graphBackgroundResource = graphBackgroundResource;
	}

	public int getCode() {
		return this.code;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Scans values() for a matching code: 2 gives YELLOW, while an unknown code such as -1 or 4
	 * falls back to GREY rather than null.
	 */
	public static SafetyLevel getSafetyLevelByCode(int code) {
		for (SafetyLevel safetyLevel : SafetyLevel.values()) {
			if (safetyLevel.getCode() == code) {
				return safetyLevel;
			}
		}

		// default
		return SafetyLevel.GREY;
	}

	public int getDashboardColor() {
		return this.dashboardColor;
	}

	public int getTripColor() {
		return this.tripColor;
	}

	public int getTripsBackgroundResource() {
		return this.tripsBackgroundResource;
	}

	public int getTripsListItemSafetyLevelBackgroundResource() {
		return this.tripsListItemSafetyLevelBackgroundResource;
	}
	
	public int getGraphBackgroundResource() {
		return this.graphBackgroundResource;
	}
}
