/*
 * Supplies trips to a Gallery strip, one cell per trip showing its start date and time. One trip
 * at a time is selected: its cell gets a safety-level background and white time text, while other
 * cells show the time in their safety-level colour. The selection changes through taps in
 * onItemClick or through setCurrentSelectedTrip, and both notify the OnTripSelectedListener.
 * Because getView inflates a new cell on every call, it reapplies the highlight by comparing trip
 * ids with the stored selected trip.
 */
package com.elrelia.central.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.ui.listeners.OnTripSelectedListener;

import java.util.List;

public class TripsPanelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private static final String TAG = "TripsPanelAdapter";

	private Context mContext;
	private LayoutInflater mInflater;
	private Gallery mGallery;

	private OnTripSelectedListener mOnTripSelectedLisener = null;

	private List<Trip> mTrips;

	/**
	 * The selected cell and its trip. getView highlights only when both are non-null, and
	 * unmarkSelectedTripView restyles this stored view.
	 */
	private View mLastSelectedTripView = null;
	private Trip mLastSelectedTrip = null;

	/**
	 * Registers as the gallery's click listener and clears its item-selected listener, so
	 * scrolling the gallery does not change the selection here.
	 */
	public TripsPanelAdapter(Context context, Gallery gallery, List<Trip> trips, OnTripSelectedListener onTripSelectedLisener) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGallery = gallery;
		mTrips = trips;
		mOnTripSelectedLisener = onTripSelectedLisener;

		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(null);
	}

	@Override
	public int getCount() {
		return mTrips != null ? mTrips.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return mTrips != null ? mTrips.get(location) : null;
	}

	@Override
	public long getItemId(int position) {
		return mTrips != null ? mTrips.get(position).getId() : 0l;
	}

	/**
	 * Linear search by trip id; returns -1 when the id is absent or the list is null or empty.
	 */
	public int getItemPositionById(long id) {
		if (mTrips != null && mTrips.size() > 0) {
			for (int i = 0; i < mTrips.size(); i++) {
				if (mTrips.get(i).getId() == id) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Inflates a new cell on every call without reusing convertView, then highlights it when its
	 * trip id matches the selected trip's.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = mInflater.inflate(R.layout.widget_gallery_item_trip, parent, false);

		TextView textDate = (TextView) v.findViewById(R.id.trips_panel_list_item_date);
		TextView textStartingTime = (TextView) v.findViewById(R.id.trips_panel_list_item_stating_time);

		Trip trip = mTrips.get(position);

		if (mLastSelectedTripView != null && mLastSelectedTrip != null && mLastSelectedTrip.getId() == trip.getId()) {
			RelativeLayout holder = (RelativeLayout) v.findViewById(R.id.trips_panel_list_item_holder);
			textStartingTime = (TextView) v.findViewById(R.id.trips_panel_list_item_stating_time);

			holder.setBackgroundResource(trip.getSafetyLevel().getTripsBackgroundResource());
			textStartingTime.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			textStartingTime.setTextColor(mContext.getResources().getColor(trip.getSafetyLevel().getTripColor()));
		}

		textDate.setText(DateFormat.format("MMM dd", trip.getStartTime()));
		textStartingTime.setText(DateFormat.format("kk:mm", trip.getStartTime()));

		return v;
	}

	/**
	 * Gives the previous cell its unselected look before styling the tapped one, then refreshes so
	 * regenerated cells match the new selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Trip trip = (Trip) getItem(position);

		this.unmarkSelectedTripView();
		this.markSelectedTripView(view, trip);
		this.notifyDataSetChanged();

		if (mOnTripSelectedLisener != null) {
			mOnTripSelectedLisener.onTripSelected(trip);
		}
	}

	public Trip getSelectedTrip() {
		return mLastSelectedTrip;
	}

	/**
	 * Negative positions are ignored. The view built here is never shown; it only makes
	 * mLastSelectedTripView non-null so that getView highlights the matching cell.
	 */
	public void setCurrentSelectedTrip(int position) {
		if (position >= 0) {
			// Manually mark current selected trip:
			mLastSelectedTripView = this.getView(position, null, mGallery);
			mLastSelectedTrip = mTrips.get(position);
			notifyDataSetChanged();
			mGallery.setSelection(position, true);

			if (mOnTripSelectedLisener != null) {
				mOnTripSelectedLisener.onTripSelected(mLastSelectedTrip);
			}
		}
	}

	private void markSelectedTripView(View view, Trip trip) {
		RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.trips_panel_list_item_holder);
		TextView textStartingTime = (TextView) view.findViewById(R.id.trips_panel_list_item_stating_time);

		holder.setBackgroundResource(trip.getSafetyLevel().getTripsBackgroundResource());
		textStartingTime.setTextColor(mContext.getResources().getColor(R.color.white));

		mLastSelectedTripView = view;
		mLastSelectedTrip = trip;
	}

	/**
	 * Does nothing before the first selection; otherwise gives the stored cell the grey unselected
	 * background and its safety-level text colour.
	 */
	private void unmarkSelectedTripView() {
		if (mLastSelectedTripView != null && mLastSelectedTrip != null) {
			RelativeLayout holder = (RelativeLayout) mLastSelectedTripView.findViewById(R.id.trips_panel_list_item_holder);
			TextView textStartingTime = (TextView) mLastSelectedTripView.findViewById(R.id.trips_panel_list_item_stating_time);

			holder.setBackgroundResource(R.drawable.background_trips_panel_list_item_unselected_grey);
			textStartingTime.setTextColor(mContext.getResources().getColor(mLastSelectedTrip.getSafetyLevel().getTripColor()));
		}
	}
}
