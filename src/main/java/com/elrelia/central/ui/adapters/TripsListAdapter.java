/*
 * Shows trips in an AmazingListView grouped under one header per calendar day, in the reverse of
 * the order given, with a pinned header that repeats the current section's weekday, date and how
 * many days ago it was. The constructor copies and reverses the trips, then splits them into
 * parallel lists of section dates and per-day trip lists. getSectionForPosition and
 * getPositionForSection map between flat positions and those sections. Each row is drawn in one of
 * two layouts depending on privacy mode. Outside privacy mode, a TripsAddressesLoader fetches
 * addresses for the rows visible when scrolling stops, and each update it reports redraws the
 * list.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.loaders.TripsAddressesLoader;
import com.elrelia.central.ui.widgets.AmazingAdapter;
import com.elrelia.central.ui.widgets.AmazingListView;
import com.elrelia.central.util.Logger;
import com.elrelia.central.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class TripsListAdapter extends AmazingAdapter implements AdapterView.OnItemClickListener,
		TripsAddressesLoader.OnTracksAddressesLoadingListener {

	private static final String TAG = "TripsListAdapter";

	private static final String TRIP_DATE_FORMATE = "dd.MM.yyyy";
	private static final String TRIP_TIME_FORMATE = "kk:mm";
	private static final String TRIP_TIME_EMPTY = "000";

	private Context mContext;
	private LayoutInflater mInflater;
	private Resources mResources;
	private AmazingListView mListView;
	private OnTripSelectedFromListListener mOnTripSelectedFromListListener;
	private TripsAddressesLoader mTripsAddressesLoader;

	private DataManager mDataManager;

	/**
	 * Parallel to mSubLists: entry i is the start time of the first trip seen for section i's day,
	 * and mSubLists.get(i) holds that day's trips in list order.
	 */
	private List<Date> mListSectionsByDates = new ArrayList<Date>();
	private List<List<Trip>> mSubLists = new ArrayList<List<Trip>>();
	/**
	 * Reversed copy of the constructor's trips; getCount, getItem and the address loader all index
	 * into it, so flat positions refer to this list.
	 */
	private List<Trip> mOriginalTripsList;

	/**
	 * Reused by both header binders to read the section's weekday, year and day of year, so each
	 * must call setTime before reading from it.
	 */
	private Calendar mSectionDateCalendar = Calendar.getInstance();
	private DateTime mDateTimeNow = new DateTime(new Date());

	/**
	 * Unit label read once in the constructor from the user's measurement unit, and appended to
	 * distances in privacy-mode rows.
	 */
	private final String mDistanceSuffixString;
	private final String mLableStringDaysAgo;
	private final String mLableStringToday;

	/**
	 * Bounds of valid indexes into mOriginalTripsList, used when widening the loading range;
	 * LIST_INDEX_MAXIMUM is -1 for an empty list.
	 */
	private final int LIST_INDEX_MINIMUM;
	private final int LIST_INDEX_MAXIMUM;
	/**
	 * Number of trips from the top whose addresses loadTripsAddressesForFirstVisible requests.
	 */
	private final int LIST_INDEX_INITIAL_LAODING = 10;

	/**
	 * Latest values reported by onScroll; lastVisibleItem is first plus count, one past the last
	 * visible row, and serves as an exclusive subList end.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int lastVisibleItem;

	/**
	 * Registers itself as the list's click and scroll listener, so taps reach onItemClick and
	 * scroll states drive address loading. Reads the labels and distance suffix once, then builds
	 * sections from a reversed copy, so the caller's list keeps its order.
	 */
	public TripsListAdapter(Context context, AmazingListView listView, List<Trip> trips) {
		mContext = context;
		mDataManager = DataManager.getInstance(mContext);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();
		mListView = listView;
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mDistanceSuffixString = mDataManager.getUserMeasurementUnit().getDistance();
		mLableStringDaysAgo = mResources.getString(R.string.trips_list_panel_label_days_ago);
		mLableStringToday = mResources.getString(R.string.trips_list_panel_label_today);

		LIST_INDEX_MINIMUM = 0;
		LIST_INDEX_MAXIMUM = trips.size() - 1;

		mOriginalTripsList = new ArrayList<Trip>(trips);
		Collections.reverse(mOriginalTripsList);

		populateSectionsListsFromTripsList(mOriginalTripsList);
	}

	/**
	 * Walks trips in order and appends each to the sublist for its start day, creating a section
	 * when no earlier one matches; null or empty input leaves both lists empty. The lookup scans
	 * all sections, so a day that reappears later joins its first section; flat positions line up
	 * with sections only when each day's trips are adjacent. Example: starts on days A, A, B give
	 * sections [A, B] with sizes 2 and 1.
	 */
	private void populateSectionsListsFromTripsList(List<Trip> trips) {
		int positionOfDateInSections;
		List<Trip> lastSubList;
		Date tripDate;

		if (trips != null && trips.size() > 0) {
			for (Trip trip : trips) {

				tripDate = trip.getStartTime();
				positionOfDateInSections = getPositionOfDateInListSections(tripDate);

				// section exists
				if (positionOfDateInSections > -1) {
					lastSubList = mSubLists.get(positionOfDateInSections);
					lastSubList.add(trip);
				}
				// No such section, new section creation:
				else {
					mListSectionsByDates.add(tripDate);
					mSubLists.add(new ArrayList<Trip>());
					lastSubList = mSubLists.get(mListSectionsByDates.size() - 1);
					lastSubList.add(trip);
				}
			}
		}
	}

	/**
	 * Linear search for the section on the same calendar day, compared by year and day of year in
	 * the default time zone; returns -1 when none matches. Example: 23:50 and 00:10 the next day
	 * differ in day of year, so they land in different sections.
	 */
	private int getPositionOfDateInListSections(Date date) {
		Calendar dateCalendar = Calendar.getInstance();
		Calendar sectionDateCalendar = Calendar.getInstance();
		Date sectionDate;

		dateCalendar.setTime(date);
		int n = mListSectionsByDates.size();
		for (int i = 0; i < n; i++) {
			sectionDate = mListSectionsByDates.get(i);
			sectionDateCalendar.setTime(sectionDate);

			if (sectionDateCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)
					&& sectionDateCalendar.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR)) {

				return i;
			}
		}

		return -1;
	}

	/**
	 * Counts trips only; day headers live inside the rows and are toggled by bindSectionHeader, so
	 * they add no positions.
	 */
	@Override
	public int getCount() {
		return mOriginalTripsList != null ? mOriginalTripsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mOriginalTripsList != null ? mOriginalTripsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mOriginalTripsList != null ? mOriginalTripsList.get(position).getId() : 0l;
	}

	/**
	 * Does nothing; every trip is present from construction.
	 */
	@Override
	protected void onNextPageRequested(int page) {
	}

	/**
	 * Shows the day header inside a row that starts a section and hides it with GONE otherwise, so
	 * it leaves no gap. The header shows the weekday name (empty text when Util gives none), the
	 * days since the section's day, and the date.
	 */
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		View header = view.findViewById(R.id.trips_list_item_trip_header);
		if (displaySectionHeader) {
			header.setVisibility(View.VISIBLE);

			TextView textStartDay = (TextView) header.findViewById(R.id.trips_list_item_trip_header_start_day);
			TextView textDaysInterval = (TextView) header.findViewById(R.id.trips_list_item_trip_header_interval);
			TextView textDaysIntervalSuffix = (TextView) header.findViewById(R.id.trips_list_item_trip_header_interval_suffix);
			TextView textDate = (TextView) header.findViewById(R.id.trips_list_item_trip_header_date);

			Date sectionDate = mListSectionsByDates.get(getSectionForPosition(position));
			mSectionDateCalendar.setTime(sectionDate);
			String dayOfWeek = Util.getDayOfTheWeek(mContext, mSectionDateCalendar.get(Calendar.DAY_OF_WEEK));

			dayOfWeek = TextUtils.isEmpty(dayOfWeek) ? "" : dayOfWeek;
			textStartDay.setText(dayOfWeek);

			int daysInterval;
			Calendar nowCalendar = Calendar.getInstance();

			// Calendar days from the section's day to today, so a trip from late yesterday counts 1
			// even across a new year.
			daysInterval = Days.daysBetween(new DateTime(sectionDate).toLocalDate(), new LocalDate()).getDays();

			// Within the same calendar year the count becomes the difference in day of year, so a
			// trip from yesterday evening shows 1 even if fewer than 24 hours have passed. In
			// other cases the calendar days above are used.
			if ((daysInterval < 365) && (nowCalendar.get(Calendar.YEAR) == mSectionDateCalendar.get(Calendar.YEAR))) {
				daysInterval = nowCalendar.get(Calendar.DAY_OF_YEAR) - mSectionDateCalendar.get(Calendar.DAY_OF_YEAR);
			}

			// Example: a trip on 28 Feb viewed on 3 Mar of the same non-leap year gives 62 minus
			// 59, so 3 with the days-ago label. A trip from today, or any result of 0 or less,
			// gets the today label instead.
			if (daysInterval > 0) {
				textDaysInterval.setVisibility(View.VISIBLE);
				textDaysInterval.setText(Integer.toString(daysInterval));
				textDaysIntervalSuffix.setText(mLableStringDaysAgo);
			} else {
				textDaysInterval.setVisibility(View.INVISIBLE);
				// The number stays INVISIBLE rather than GONE, so it keeps its place in the header
				// layout while holding placeholder text.
				textDaysInterval.setText(TRIP_TIME_EMPTY);
				textDaysIntervalSuffix.setText(mLableStringToday);
			}

			textDate.setText(DateFormat.format(TRIP_DATE_FORMATE, sectionDate));
		} else {
			header.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the pinned header for the section that holds position, using the same day-interval
	 * rules as bindSectionHeader. The position must belong to a section, because
	 * getSectionForPosition returns -1 otherwise and the date lookup then fails.
	 */
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView textStartDay = (TextView) header.findViewById(R.id.trips_list_item_trip_header_start_day);
		TextView textDaysInterval = (TextView) header.findViewById(R.id.trips_list_item_trip_header_interval);
		TextView textDaysIntervalSuffix = (TextView) header.findViewById(R.id.trips_list_item_trip_header_interval_suffix);
		TextView textDate = (TextView) header.findViewById(R.id.trips_list_item_trip_header_date);

		Date sectionDate = mListSectionsByDates.get(getSectionForPosition(position));
		mSectionDateCalendar.setTime(sectionDate);
		String dayOfWeek = Util.getDayOfTheWeek(mContext, mSectionDateCalendar.get(Calendar.DAY_OF_WEEK));

		dayOfWeek = TextUtils.isEmpty(dayOfWeek) ? "" : dayOfWeek;
		textStartDay.setText(dayOfWeek);

		int daysInterval;
		Calendar nowCalendar = Calendar.getInstance();

		// Across a year change, such as 31 Dec to 1 Jan, the years differ, so this calendar-day
		// count of 1 is kept.
		daysInterval = Days.daysBetween(new DateTime(sectionDate).toLocalDate(), new LocalDate()).getDays();

		if ((daysInterval < 365) && (nowCalendar.get(Calendar.YEAR) == mSectionDateCalendar.get(Calendar.YEAR))) {
			daysInterval = nowCalendar.get(Calendar.DAY_OF_YEAR) - mSectionDateCalendar.get(Calendar.DAY_OF_YEAR);
		}

		if (daysInterval > 0) {
			textDaysInterval.setVisibility(View.VISIBLE);
			textDaysInterval.setText(Integer.toString(daysInterval));
			textDaysIntervalSuffix.setText(mLableStringDaysAgo);
		} else {
			textDaysInterval.setVisibility(View.INVISIBLE);
			textDaysInterval.setText(TRIP_TIME_EMPTY);
			textDaysIntervalSuffix.setText(mLableStringToday);
		}

		textDate.setText(DateFormat.format(TRIP_DATE_FORMATE, sectionDate));
	}

	/**
	 * Picks the row layout on every call from the current privacy mode, so a mode change shows on
	 * the next redraw.
	 */
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		return mDataManager.isPrivacyMode() ? getPrivacyModeView(position, convertView, parent) : getNonPrivacyModeView(position, convertView, parent);
	}

	/**
	 * Privacy-mode row: safety level, a start-to-end time range, a duration and a distance, with
	 * no addresses. When no recycled view is passed in, it inflates one and caches the lookups in
	 * a ViewHolder tag.
	 */
	private View getPrivacyModeView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.widget_list_item_trip_body_privacy_mode, null);

			holder = new ViewHolder();

			holder.imageSafetyLevel = (ImageView) convertView.findViewById(R.id.trips_list_item_trip_image_safety_level);
			holder.textTimeRange = (TextView) convertView.findViewById(R.id.trips_list_item_trip_time_range);
			holder.textDuration = (TextView) convertView.findViewById(R.id.trips_list_item_trip_duration);
			holder.textDistance = (TextView) convertView.findViewById(R.id.trips_list_item_trip_distance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Trip trip = (Trip) getItem(position);

		holder.imageSafetyLevel.setImageResource(trip.getSafetyLevel().getTripsListItemSafetyLevelBackgroundResource());

		// A missing time prints as empty text, so a trip without an end shows its start time
		// followed by " - " and nothing.
		CharSequence timeStart = trip.getStartTime() != null ? DateFormat.format(TRIP_TIME_FORMATE, trip.getStartTime()) : "";
		CharSequence timeEnd = trip.getEndTime() != null ? DateFormat.format(TRIP_TIME_FORMATE, trip.getEndTime()) : "";
		holder.textTimeRange.setText(timeStart + " - " + timeEnd);

		// A trip without an end time, such as one still in progress, shows no duration, as the
		// time range above shows no end.
		if (trip.getEndTime() != null) {
			long duration = trip.getEndTime().getTime() - trip.getStartTime().getTime();

			holder.textDuration.setText(Util.getTimeDurationHoursMinutesAsString(duration) + "hrs");
		} else {
			holder.textDuration.setText("");
		}

		// The distance is converted only when the user's unit is currently MILE, then shown with
		// the suffix read at construction.
		int distance = trip.getDistance();

		if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
			distance = MeasurementUnit.convertToMiles(distance);
		}

		holder.textDistance.setText(distance + mDistanceSuffixString);

		return convertView;
	}

	/**
	 * Full row: safety level, start and end times, and start and end addresses. Each null value is
	 * set to empty text so a recycled view never keeps another trip's text.
	 */
	private View getNonPrivacyModeView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.widget_list_item_trip_body, null);

			holder = new ViewHolder();

			holder.imageSafetyLevel = (ImageView) convertView.findViewById(R.id.trips_list_item_trip_image_safety_level);

			holder.textStartTime = (TextView) convertView.findViewById(R.id.trips_list_item_trip_text_start_time);
			holder.textEndTime = (TextView) convertView.findViewById(R.id.trips_list_item_trip_text_end_time);

			holder.textStartAddress = (TextView) convertView.findViewById(R.id.trips_list_item_trip_text_start_address);
			holder.textEndAddress = (TextView) convertView.findViewById(R.id.trips_list_item_trip_text_end_address);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Trip trip = (Trip) getItem(position);

		holder.imageSafetyLevel.setImageResource(trip.getSafetyLevel().getTripsListItemSafetyLevelBackgroundResource());

		if (trip.getStartTime() != null) {
			holder.textStartTime.setText(DateFormat.format(TRIP_TIME_FORMATE, trip.getStartTime()));
		} else {
			holder.textStartTime.setText("");
		}

		if (trip.getEndTime() != null) {
			holder.textEndTime.setText(DateFormat.format(TRIP_TIME_FORMATE, trip.getEndTime()));
		} else {
			holder.textEndTime.setText("");
		}

		// An address not yet on the trip shows empty; rows are redrawn when the loader reports an
		// update.
		if (trip.getStartAddress() != null) {
			holder.textStartAddress.setText(trip.getStartAddress());
		} else {
			holder.textStartAddress.setText("");
		}

		if (trip.getEndAddress() != null) {
			holder.textEndAddress.setText(trip.getEndAddress());
		} else {
			holder.textEndAddress.setText("");
		}

		return convertView;
	}

	/**
	 * Returns the flat position of a section's first trip by summing the sizes of earlier
	 * sections, after clamping section into range. Example: sizes 3 and 2 give 0 for section 0 and
	 * 3 for section 1 or any larger one; with no sections it returns 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0)
			section = 0;
		if (section >= mListSectionsByDates.size())
			section = mListSectionsByDates.size() - 1;

		int c = 0;
		int n = mListSectionsByDates.size();
		for (int i = 0; i < n; i++) {
			if (section == i) {
				return c;
			}
			c += mSubLists.get(i).size();
		}
		return 0;
	}

	/**
	 * Inverse of getPositionForSection: walks running totals until position falls in a section's
	 * range. With sizes 3 and 2, positions 0 to 2 give 0, positions 3 and 4 give 1, and 5 or a
	 * negative position gives -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		int n = mListSectionsByDates.size();
		for (int i = 0; i < n; i++) {
			int size = mSubLists.get(i).size();
			if (position >= c && position < c + size) {
				return i;
			}
			c += size;
		}
		return -1;
	}

	/**
	 * No section objects are supplied; callers get null.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Hands the tapped trip to the listener when one is set; id is used only in the log line.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.i(TAG, "Trip: " + id + " was selected.");

		if (mOnTripSelectedFromListListener != null) {
			mOnTripSelectedFromListListener.onTripSelectedFromList((Trip) getItem(position));
		}
	}

	public void setOnTripSelectedFromListListener(OnTripSelectedFromListListener listener) {
		mOnTripSelectedFromListListener = listener;
	}

	/**
	 * Stops the current loader; does nothing when there is none or it reports it is not running.
	 */
	public void cancelLoadingTripsAddresses() {
		if (mTripsAddressesLoader != null && mTripsAddressesLoader.isRunning()) {
			mTripsAddressesLoader.cancelLoadingTripsAddresses();
		}
	}

	/**
	 * Requests addresses for the first LIST_INDEX_INITIAL_LAODING trips, or for all of them when
	 * there are fewer, and requests nothing in privacy mode. Example: 5 trips give subList(0, 5),
	 * 10 or 11 trips give subList(0, 10), and an empty list gives an empty range.
	 */
	public void loadTripsAddressesForFirstVisible() {
		int lastIndexToLoad;

		if (mOriginalTripsList.size() - 1 < LIST_INDEX_INITIAL_LAODING) {
			lastIndexToLoad = mOriginalTripsList.size();
		} else {
			lastIndexToLoad = LIST_INDEX_INITIAL_LAODING;
		}

		List<Trip> trips = mOriginalTripsList.subList(LIST_INDEX_MINIMUM, lastIndexToLoad);

		if (!mDataManager.isPrivacyMode()) {
			mTripsAddressesLoader = new TripsAddressesLoader(mContext, trips);
			mTripsAddressesLoader.setOnTracksAddressesLoadingListener(this);
			mTripsAddressesLoader.startLoadingTripsAddresses();
		}
	}

	/**
	 * When scrolling stops, it loads addresses for the visible rows widened by one on each side
	 * within bounds. When the user drags or flings, it cancels and drops any loader, so no lookups
	 * run during the scroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Logger.i(TAG, "Scroll state: idling. firstVisibleItem: " + firstVisibleItem + "visibleItemCount: " + visibleItemCount
					+ "lastVisibleItem: " + lastVisibleItem);

			int firstIndexToLoad;
			int lastIndexToLoad;

			// Example: with 20 trips, first 5 and 6 visible give lastVisibleItem 11, so subList(4,
			// 12) covers indexes 4 to 11. At the top, the start stays 0.
			if (firstVisibleItem - 1 >= LIST_INDEX_MINIMUM) {
				firstIndexToLoad = firstVisibleItem - 1;
			} else {
				firstIndexToLoad = firstVisibleItem;
			}

			// When first plus count equals the trip count, the end stays at that count, which
			// subList accepts as an exclusive end.
			if (lastVisibleItem + 1 <= LIST_INDEX_MAXIMUM) {
				lastIndexToLoad = lastVisibleItem + 1;
			} else {
				lastIndexToLoad = lastVisibleItem;
			}

			List<Trip> trips = mOriginalTripsList.subList(firstIndexToLoad, lastIndexToLoad);

			// Privacy-mode rows show no addresses, so nothing is loaded.
			if (!mDataManager.isPrivacyMode()) {
				mTripsAddressesLoader = new TripsAddressesLoader(mContext, trips);
				mTripsAddressesLoader.setOnTracksAddressesLoadingListener(this);
				mTripsAddressesLoader.startLoadingTripsAddresses();
			}
		}

		else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

			if (mTripsAddressesLoader != null) {
				mTripsAddressesLoader.cancelLoadingTripsAddresses();
				mTripsAddressesLoader = null;
			}
		}

		else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

			if (mTripsAddressesLoader != null) {
				mTripsAddressesLoader.cancelLoadingTripsAddresses();
				mTripsAddressesLoader = null;
			}
		}
	}

	/**
	 * Passes the call on to AmazingAdapter, then keeps the latest visible range for
	 * onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onTracksAddressesLoadingStarted() {
	}

	@Override
	public void onTracksAddressesLoadingFinished() {
	}

	@Override
	public void onTracksAddressesLoadingCanceled() {
	}

	/**
	 * Redraws the whole list on each per-trip update so rows pick up new trip data; positionInList
	 * is not used.
	 */
	@Override
	public void onTracksAddressesLoadingUpdated(Trip trip, int positionInList) {
		notifyDataSetChanged();
	}

	/**
	 * Caches view lookups for either row layout; fields that belong to the layout not inflated
	 * stay null.
	 */
	private static class ViewHolder {
		ImageView imageSafetyLevel;

		TextView textEndAddress;
		TextView textStartAddress;
		TextView textEndTime;
		TextView textStartTime;
		TextView textTimeRange;
		TextView textDuration;
		TextView textDistance;
	}

	/**
	 * Receives the trip tapped in the list.
	 */
	public interface OnTripSelectedFromListListener {
		void onTripSelectedFromList(Trip trip);
	}
}
