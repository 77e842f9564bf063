/*
 * Renders one trip's events as a list whose section header summarises the whole trip, with a copy
 * of that header pinned at the top while scrolling. The constructor takes the trip's event list
 * and registers the adapter as the list's scroll listener. It also reads the user's distance
 * suffix once. configureHeader fills both the in-row header and the pinned header from the trip
 * alone. getAmazingView fills each event row and converts speeds to miles per hour when the user's
 * unit is MILE. It also shows or hides the speed, speed limit, road type and duration blocks by
 * event category or type.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.ui.widgets.AmazingAdapter;
import com.elrelia.central.ui.widgets.AmazingListView;
import com.elrelia.central.util.Util;

import java.util.List;

/**
 * {@link AmazingAdapter}implementation for trip details report screen for each
 * trip.
 */
public class TripEventsListAdapter extends AmazingAdapter {
	/**
	 * Used for the trip's start and end times and for each event's time.
	 */
	private static final String TRIP_TIME_FORMATE = "kk:mm";
	private static final String TRIP_DATE_FORMATE = "MMM dd, yyyy";
	private Context mContext;
	private LayoutInflater mInflater;
	private Trip mTrip;
	/**
	 * Taken from the trip once at construction; may be null, which makes the list empty.
	 */
	private List<Event> mEvents;
	private AmazingListView mListView;
	private DataManager mDataManager;
	/**
	 * Read once at construction, whereas the distance value itself is converted by checking the
	 * unit on each header bind.
	 */
	private final String mDistanceSuffixString;

	public TripEventsListAdapter(Context context, AmazingListView listView,
			Trip trip) {
		mContext = context;
		mDataManager = DataManager.getInstance(mContext);
		mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		mListView = listView;
		// The adapter must receive scroll events to drive the pinned header.
		mListView.setOnScrollListener(this);
		mTrip = trip;
		mEvents = mTrip.getEvents();
		mDistanceSuffixString = mDataManager.getUserMeasurementUnit()
				.getDistance();
	}

	@Override
	public int getCount() {
		return mEvents != null ? mEvents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEvents != null ? mEvents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mEvents != null ? mEvents.get(position).getId() : 0;
	}

	@Override
	protected void onNextPageRequested(int page) {
		// Do nothing.

	}

	@Override
	protected void bindSectionHeader(View v, int position,
			boolean displaySectionHeader) {
		View lSectionHeader = v
				.findViewById(R.id.events_list_item_event_header);
		// Only rows the base adapter marks as section starts show the embedded header; other rows
		// collapse it with GONE so it takes no space.
		if (displaySectionHeader) {
			lSectionHeader.setVisibility(View.VISIBLE);
			configureHeader(lSectionHeader);
		} else {
			lSectionHeader.setVisibility(View.GONE);
		}

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		configureHeader(header);

	}

	/**
	 * Writes the same trip-level values into any header view passed to it; both the embedded
	 * header and the pinned header must contain these view ids.
	 */
	private void configureHeader(View header) {

		ImageView lTripSafetyLevel = (ImageView) header
				.findViewById(R.id.trips_list_item_trip_events_header_safety_level);

		TextView lTripTimeTextView = (TextView) header
				.findViewById(R.id.trips_list_item_trip_events_header_time_range);

		TextView lTripDurationTextView = (TextView) header
				.findViewById(R.id.trips_list_item_trip_events_header_duration);

		TextView lTripDistanceTextView = (TextView) header
				.findViewById(R.id.trips_list_item_trip_events_header_distance);

		TextView lTripDateTextView = (TextView) header
				.findViewById(R.id.trips_list_item_trip_events_header_date);

		// Setting trip safety-level.
		switch (mTrip.getSafetyLevel()) {
		case RED:
			lTripSafetyLevel
					.setImageResource(R.drawable.background_trips_list_item_trip_safety_level_red);
			break;

		case YELLOW:
			lTripSafetyLevel
					.setImageResource(R.drawable.background_trips_list_item_trip_safety_level_yellow);
			break;

		// Any safety level other than RED or YELLOW shows the green image.
		default:
			lTripSafetyLevel
					.setImageResource(R.drawable.background_trips_list_item_trip_safety_level_green);
			break;
		}

		CharSequence lFormattedStartTime = "";
		CharSequence lFormattedEndTime = "";

		if (mTrip.getStartTime() != null) {
			lFormattedStartTime = DateFormat.format(TRIP_TIME_FORMATE, mTrip.getStartTime());
		}

		if (mTrip.getEndTime() != null) {
			lFormattedEndTime = DateFormat.format(TRIP_TIME_FORMATE, mTrip.getEndTime());
		}

		// A missing start or end time leaves that side blank, so a trip with neither shows just "
		// - ".
		lTripTimeTextView.setText(lFormattedStartTime + " - " + lFormattedEndTime);

		// Stays 0 unless both ends are known; for example, a 08:15 start and a 09:45 end give
		// 5,400,000 ms.
		long lTripDurationMilis = 0;
		if (mTrip.getStartTime() != null && mTrip.getEndTime() != null) {
			lTripDurationMilis = mTrip.getEndTime().getTime()
					- mTrip.getStartTime().getTime();
		}

		lTripDurationTextView.setText(Util
				.getTimeDurationHoursMinutesAsString(lTripDurationMilis)
				+ "hrs");

		// Setting trip distance.
		int lTripDistance = mTrip.getDistance();

		// The trip distance is stored as an int and converted only for MILE users; any other unit
		// shows it unchanged.
		if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
			lTripDistance = MeasurementUnit.convertToMiles(lTripDistance);
		}

		lTripDistanceTextView.setText(lTripDistance + mDistanceSuffixString);

		// Like the time range, a missing start time leaves the date blank.
		lTripDateTextView.setText(mTrip.getStartTime() != null ? DateFormat.format(TRIP_DATE_FORMATE,
				mTrip.getStartTime()) : "");

	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.widget_list_item_trip_events_body, null);

			viewHolder = new ViewHolder();

			viewHolder.layoutTimeBlock = (LinearLayout) convertView
					.findViewById(R.id.trips_list_item_trip_events_time_block);
			viewHolder.layoutSpeedBlock = (LinearLayout) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_block);
			viewHolder.layoutSpeedLimitBlock = (LinearLayout) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_limit_block);
			viewHolder.layoutRoadTypeBlock = (LinearLayout) convertView
					.findViewById(R.id.trips_list_item_trip_events_road_type_block);
			viewHolder.layoutDurationBlock = (LinearLayout) convertView
					.findViewById(R.id.trips_list_item_trip_events_duration_block);

			viewHolder.textEventTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_title);
			viewHolder.imageEventType = (ImageView) convertView
					.findViewById(R.id.trips_list_item_trip_events_type);

			viewHolder.textTimeTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_time_title);
			viewHolder.textTimeValue = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_time_value);
			viewHolder.textSpeedTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_title);
			viewHolder.textSpeedValue = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_value);
			viewHolder.textSpeedLimitTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_limit_title);
			viewHolder.textSpeedLimitValue = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_speed_limit_value);
			viewHolder.textRoadTypeTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_road_type_title);
			viewHolder.textRoadTypeValue = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_road_type_value);
			viewHolder.textDurationTitle = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_duration_title);
			viewHolder.textDurationValue = (TextView) convertView
					.findViewById(R.id.trips_list_item_trip_events_duration_value);

			viewHolder.imageSpeedSeparator = (ImageView) convertView
					.findViewById(R.id.speed_separator);

			viewHolder.imageSpeedLimitSeparator = (ImageView) convertView
					.findViewById(R.id.speed_limit_separator);

			viewHolder.imageRoadTypeSeparator = (ImageView) convertView
					.findViewById(R.id.road_type_separator);

			viewHolder.imageDurationSeparator = (ImageView) convertView
					.findViewById(R.id.duration_separator);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Event event = (Event) getItem(position);

		viewHolder.textEventTitle.setText(event.getEventType().getNameResource());
		int lResourceId = getEventTypeIconResource(event);

		// A negative id is the "no icon" result, which clears the image instead of leaving a
		// recycled row's old icon.
		if (lResourceId < 0) {
			viewHolder.imageEventType.setImageBitmap(null);
		} else {
			viewHolder.imageEventType.setImageResource(lResourceId);
		}

		CharSequence lEventTime = "";

		if (event.getTime() != null) {
			lEventTime = DateFormat.format(TRIP_TIME_FORMATE, event.getTime());
		}

		viewHolder.textTimeValue.setText(lEventTime);

		// The suffix and the conversion below both depend on the user's unit, so speed and limit
		// always share the unit they are labelled with.
		String lSpeedSuffix = " kmh";

		if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
			lSpeedSuffix = " mph";
		}

		int lSpeedLimit = event.getSpeedLimit();
		int lSpeed = event.getSpeed();

		if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
			lSpeedLimit = MeasurementUnit.convertToMilesPerHours(lSpeedLimit);
			lSpeed = MeasurementUnit.convertToMilesPerHours(lSpeed);
		}

		viewHolder.textSpeedValue.setText(String.valueOf(lSpeed) + lSpeedSuffix);

		int lSpeedVisibility = View.VISIBLE;

		// Only GENERAL events hide the speed block; every other category shows it.
		if (event.getCategory() == CategoryType.GENERAL) {
			lSpeedVisibility = View.GONE;
		}

		viewHolder.layoutSpeedBlock.setVisibility(lSpeedVisibility);
		viewHolder.imageSpeedSeparator.setVisibility(lSpeedVisibility);

		viewHolder.textSpeedLimitValue.setText(String.valueOf(lSpeedLimit)
				+ lSpeedSuffix);

		int lSpeedLimitVisibility = View.VISIBLE;

		// The speed limit is shown only for SPEEDING events.
		if (event.getCategory() != CategoryType.SPEEDING) {
			lSpeedLimitVisibility = View.GONE;
		}

		viewHolder.layoutSpeedLimitBlock.setVisibility(lSpeedLimitVisibility);
		viewHolder.imageSpeedLimitSeparator.setVisibility(lSpeedLimitVisibility);

		String lRoadType = getRoadType(event);
		viewHolder.textRoadTypeValue.setText(lRoadType);

		int lRoadTypeVisibility = View.VISIBLE;

		// getRoadType returns null for any event type other than the two posted-speed types, so
		// the block hides for all other events.
		if (lRoadType == null) {
			lRoadTypeVisibility = View.GONE;
		}

		viewHolder.layoutRoadTypeBlock.setVisibility(lRoadTypeVisibility);
		viewHolder.imageRoadTypeSeparator.setVisibility(lRoadTypeVisibility);

		long lDuration = event.getDuration();

		// Duration is treated as milliseconds and truncated by integer division, so 4,500 shows as
		// "4 sec".
		viewHolder.textDurationValue.setText((lDuration / 1000) + " sec");

		int lDurationVisibility = View.VISIBLE;

		// Like the speed limit, the duration appears only for SPEEDING events.
		if (event.getCategory() != CategoryType.SPEEDING) {
			lDurationVisibility = View.GONE;
		}

		viewHolder.layoutDurationBlock.setVisibility(lDurationVisibility);
		viewHolder.imageDurationSeparator.setVisibility(lDurationVisibility);

		return convertView;
	}

	/**
	 * Maps the two posted-speed event types to a road label and returns null for everything else.
	 */
	private String getRoadType(Event event) {
		String result = null;

		switch (event.getEventType()) {
		case POSTED_SPEED_CITY:
			result = "No-Highway";
			break;
		case POSTED_SPEED_HW:
			result = "Highway";
			break;

		}

		return result;
	}

	/**
	 * Picks an icon by category first, choosing the red variant only when severity is RED and the
	 * yellow one for any other severity. ACCELERATING and SPEEDING share the speeding icons. Other
	 * categories fall through to the event type, which gives start or end icons for real and
	 * estimated trip boundaries, and -1 for anything else.
	 */
	private int getEventTypeIconResource(Event event) {
		int resourceId = R.drawable.icon_trip_event_speeding_red;

		switch (event.getCategory()) {
		case LANE_HANDLING:
			resourceId = event.getSeverity() == SafetyLevel.RED ? R.drawable.icon_trip_event_lane_red
					: R.drawable.icon_trip_event_lane_yellow;
			break;
		case BRAKING:
			resourceId = event.getSeverity() == SafetyLevel.RED ? R.drawable.icon_trip_event_breaking_red
					: R.drawable.icon_trip_event_breaking_yellow;
			break;
		case CORNERING:
			resourceId = event.getSeverity() == SafetyLevel.RED ? R.drawable.icon_trip_event_cornering_red
					: R.drawable.icon_trip_event_cornering_yellow;
			break;
		case ACCELERATING:
			resourceId = event.getSeverity() == SafetyLevel.RED ? R.drawable.icon_trip_event_speeding_red
					: R.drawable.icon_trip_event_speeding_yellow;
			break;
		case SPEEDING:
			resourceId = event.getSeverity() == SafetyLevel.RED ? R.drawable.icon_trip_event_speeding_red
					: R.drawable.icon_trip_event_speeding_yellow;
			break;
		default:
			switch (event.getEventType()) {
			case TRIP_START:
			case ESTIMATED_TRIP_START:
				resourceId = R.drawable.icon_trip_event_start;
				break;

			case TRIP_END:
			case ESTIMATED_TRIP_END:
				resourceId = R.drawable.icon_trip_event_end;
				break;

			default:
				resourceId = -1;
				break;
			}

			break;
		}

		return resourceId;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private static class ViewHolder {
		LinearLayout layoutTimeBlock;
		LinearLayout layoutSpeedBlock;
		LinearLayout layoutSpeedLimitBlock;
		LinearLayout layoutRoadTypeBlock;
		LinearLayout layoutDurationBlock;

		TextView textEventTitle;
		ImageView imageEventType;
		TextView textTimeTitle;
		TextView textTimeValue;
		TextView textSpeedTitle;
		TextView textSpeedValue;
		TextView textSpeedLimitTitle;
		TextView textSpeedLimitValue;
		TextView textRoadTypeTitle;
		TextView textRoadTypeValue;
		TextView textDurationTitle;
		TextView textDurationValue;

		ImageView imageSpeedSeparator;
		ImageView imageSpeedLimitSeparator;
		ImageView imageRoadTypeSeparator;
		ImageView imageDurationSeparator;

	}

}
