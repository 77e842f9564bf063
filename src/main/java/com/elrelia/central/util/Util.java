package com.elrelia.central.util;

import android.content.Context;

import com.elrelia.central.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time and day texts shown by the trips screens.
 */
public final class Util {

	private static final long MILLISECONDS_IN_SECOND = 1000;
	private static final long SECONDS_IN_MINUTE = 60;
	private static final long MINUTES_IN_HOUR = 60;

	/**
	 * Day names in Calendar.DAY_OF_WEEK order, from SUNDAY.
	 */
	private static final int[] DAYS_OF_THE_WEEK = {
			R.string.application_value_day_of_week_sunday,
			R.string.application_value_day_of_week_monday,
			R.string.application_value_day_of_week_tuesday,
			R.string.application_value_day_of_week_wednesday,
			R.string.application_value_day_of_week_thursday,
			R.string.application_value_day_of_week_friday,
			R.string.application_value_day_of_week_saturday};

	private Util() {
	}

	/**
	 * A duration as hours and minutes, for example 5,400,000 ms gives "1:30".
	 */
	public static String getTimeDurationHoursMinutesAsString(long durationMilliseconds) {
		// Integer division drops partial minutes: 5,459,999 ms is 90 minutes, still "1:30".
		long minutes = durationMilliseconds / MILLISECONDS_IN_SECOND / SECONDS_IN_MINUTE;
		// Locale.US keeps the digits ASCII on every device. Hours are not capped at 24: 90,000,000
		// ms gives "25:00".
		return String.format(Locale.US, "%d:%02d", minutes / MINUTES_IN_HOUR, minutes % MINUTES_IN_HOUR);
	}

	/**
	 * The name of a Calendar.DAY_OF_WEEK value.
	 */
	public static String getDayOfTheWeek(Context context, int calendarDayOfWeek) {
		// Calendar.SUNDAY is 1, so SUNDAY (1) maps to index 0 and SATURDAY (7) to 6. A value
		// outside 1..7 throws ArrayIndexOutOfBoundsException.
		return context.getString(DAYS_OF_THE_WEEK[calendarDayOfWeek - Calendar.SUNDAY]);
	}

	/**
	 * A duration as {minutes, minutes suffix, seconds, seconds suffix}, for example 75,000 ms gives
	 * {"1", "min", "15", "sec"}.
	 */
	public static String[] getTimeDurationAndSuffix(Context context, long durationMilliseconds) {
		// Partial seconds are dropped and minutes are not capped: 3,725,000 ms gives {"62", "min",
		// "5", "sec"}. Seconds are not zero-padded.
		long seconds = durationMilliseconds / MILLISECONDS_IN_SECOND;
		return new String[] {
				Long.toString(seconds / SECONDS_IN_MINUTE), context.getString(R.string.application_value_suffix_minutes),
				Long.toString(seconds % SECONDS_IN_MINUTE), context.getString(R.string.application_value_suffix_seconds)};
	}
}
