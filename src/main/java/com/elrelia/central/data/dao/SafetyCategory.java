/*
 * Maps each pairing of five driving categories with four safety levels to one of twenty constants,
 * each carrying the drawable resource id of its icon. getSafetyCategory picks the constant by
 * switching on the category first and the level second.
 */
package com.elrelia.central.data.dao;

import com.elrelia.central.R;

public enum SafetyCategory {

	/**
	 * Constants are grouped by category, in the order grey, green, yellow, red, matching the
	 * SafetyLevel values.
	 */
	BRAKING_GREY(R.drawable.icon_category_type_braking_grey),
	BRAKING_GREEN(R.drawable.icon_category_type_braking_green),
	BRAKING_YELLOW(R.drawable.icon_category_type_braking_yellow),
	BRAKING_RED(R.drawable.icon_category_type_braking_red),

	SPEEDING_GREY(R.drawable.icon_category_type_speeding_grey),
	SPEEDING_GREEN(R.drawable.icon_category_type_speeding_green),
	SPEEDING_YELLOW(R.drawable.icon_category_type_speeding_yellow),
	SPEEDING_RED(R.drawable.icon_category_type_speeding_red),

	LANE_HANDLING_GREY(R.drawable.icon_category_type_lane_handling_grey),
	LANE_HANDLING_GREEN(R.drawable.icon_category_type_lane_handling_green),
	LANE_HANDLING_YELLOW(R.drawable.icon_category_type_lane_handling_yellow),
	LANE_HANDLING_RED(R.drawable.icon_category_type_lane_handling_red),

	ACCELERATING_GREY(R.drawable.icon_category_type_accelerating_grey),
	ACCELERATING_GREEN(R.drawable.icon_category_type_accelerating_green),
	ACCELERATING_YELLOW(R.drawable.icon_category_type_accelerating_yellow),
	ACCELERATING_RED(R.drawable.icon_category_type_accelerating_red),

	CORNERING_GREY(R.drawable.icon_category_type_cornering_grey),
	CORNERING_GREEN(R.drawable.icon_category_type_cornering_green),
	CORNERING_YELLOW(R.drawable.icon_category_type_cornering_yellow),
	CORNERING_RED(R.drawable.icon_category_type_cornering_red);

	/**
	 * Android drawable id from the generated R class, fixed per constant.
	 */
	private final int iconResourceId;

	private SafetyCategory(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	/**
	 * Both arguments must be non-null, since switching on a null enum throws NullPointerException.
	 * For example, SPEEDING with YELLOW returns SPEEDING_YELLOW, while a categoryType outside the
	 * five cases reaches the outer default and yields null.
	 */
	public static final SafetyCategory getSafetyCategory(CategoryType categoryType, SafetyLevel safetyLevel) {
		switch (categoryType) {
			case BRAKING:
				// The inner switch covers all four SafetyLevel constants, so any non-null level
				// returns here.
				switch (safetyLevel) {
					case GREY:
						return BRAKING_GREY;
					case GREEN:
						return BRAKING_GREEN;
					case YELLOW:
						return BRAKING_YELLOW;
					case RED:
						return BRAKING_RED;

					default:
						break;
				}
			case SPEEDING:
				switch (safetyLevel) {
					case GREY:
						return SPEEDING_GREY;
					case GREEN:
						return SPEEDING_GREEN;
					case YELLOW:
						return SPEEDING_YELLOW;
					case RED:
						return SPEEDING_RED;

					default:
						break;
				}
			case LANE_HANDLING:
				switch (safetyLevel) {
					case GREY:
						return LANE_HANDLING_GREY;
					case GREEN:
						return LANE_HANDLING_GREEN;
					case YELLOW:
						return LANE_HANDLING_YELLOW;
					case RED:
						return LANE_HANDLING_RED;

					default:
						break;
				}
			case ACCELERATING:
				switch (safetyLevel) {
					case GREY:
						return ACCELERATING_GREY;
					case GREEN:
						return ACCELERATING_GREEN;
					case YELLOW:
						return ACCELERATING_YELLOW;
					case RED:
						return ACCELERATING_RED;

					default:
						break;
				}
			case CORNERING:
				switch (safetyLevel) {
					case GREY:
						return CORNERING_GREY;
					case GREEN:
						return CORNERING_GREEN;
					case YELLOW:
						return CORNERING_YELLOW;
					case RED:
						return CORNERING_RED;

					default:
						break;
				}
			default:
				break;
		}

		return null;
	}
}
