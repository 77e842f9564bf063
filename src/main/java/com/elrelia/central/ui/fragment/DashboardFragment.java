/*
 * Shows one driver's dashboard. On start and on some resumes it asks DataManager for dashboard
 * data and registers itself as the listener. When the load succeeds it stores the driver and tip,
 * sorts the data into one of four display states and shows the panels for that state: scores, tip
 * panel and trips gallery. It talks to the hosting activity mostly through local broadcasts, for
 * progress, action bar text, the trips tab, trip display, errors and re-login. updateTo rebuilds
 * the panels for the mtd view and needs mDriver from a load that has already succeeded.
 */
package com.elrelia.central.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.Tip;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.driver.IdlingRate;
import com.elrelia.central.data.dao.driver.OUSafetyScore;
import com.elrelia.central.data.dao.driver.SafetyRanking;
import com.elrelia.central.data.dao.driver.SafetyScore;
import com.elrelia.central.operations.DashboardOperation;
import com.elrelia.central.ui.DashboardActivity;
import com.elrelia.central.ui.ElreLiaActivity;
import com.elrelia.central.ui.adapters.TripsPanelAdapter;
import com.elrelia.central.ui.listeners.OnTripSelectedListener;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DashboardFragment extends Fragment implements OnCommunicationOperationListener,
		OnTripSelectedListener {

	/**
	 * Display states that getPresentualStateFlag picks from the loaded driver data;
	 * buildContentViews shows a different set of panels for each one.
	 */
	private static enum PresentualState {

		ALL_DATA, NO_IDLE_RATE, NO_SAFETY_DATA, NO_DATA;

	}

	private static final String TAG = "DashboardActivity";
	/**
	 * '#' digits drop trailing zeros, so 12.34 prints as "12.3" and 7.0 prints as "7".
	 */
	private static final DecimalFormat sIdlingRateFormat = new DecimalFormat("###.#");

	private Context mContext;
	private DataManager mDataManager;

	private View mDashboardLayout;

	private LocalBroadcastManager mLocalBroadcastManager;

	private View mTipPanel;
	private TripsPanelAdapter mTripsPanelAdapter;
	private Gallery mTripsGallery;
	/**
	 * Stays null until the first successful load; every panel builder and openMap read it.
	 */
	private Driver mDriver = null;
	private Tip mTip = null;
	/**
	 * Also stays null until the first load; initializeAndPopulateTipPanel checks it to pick a
	 * stub.
	 */
	private PresentualState mPresentualState;
	/**
	 * Sent with every action bar broadcast, so it is false until onSuccess reads it from the
	 * driver.
	 */
	private Boolean fleetElite = false;
	/**
	 * When true, the standard no-data top panels are hidden and the mtd panels built by
	 * initializeAndPopulateUserControlsForMtdData take their place.
	 */
	private boolean mtd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the application context, so the managers are not tied to this activity's lifetime.
		mContext = getActivity().getApplicationContext();
		mDataManager = DataManager.getInstance(mContext);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDashboardLayout = inflater.inflate(R.layout.fragment_dashboard, container, false);
		return mDashboardLayout;
	}

	@Override
	public void onStart() {
		super.onStart();

		setDriverFullNameInActionBar();
		Logger.i(TAG, "mDashboardLayout " + mDashboardLayout);

		// Start loading dashboard data.
		ManagedDriver managedDriver = DashboardActivity.getSelectedManagedDriver();
		// A pending open-for-map request forces a fresh fetch, so the trip looked up later in
		// openMap comes from current data.
		boolean forceRefresh = mDataManager.isOpenedForMap();
		if (managedDriver != null) {
			// With a managed driver selected, that driver's id is requested; otherwise an empty id
			// string is passed.
			mDataManager.getDashboard(Long.toString(managedDriver.getId()), "", this, forceRefresh);
		} else {
			mDataManager.getDashboard("", "", this, forceRefresh);
		}
	}

	@Override
	public void onResume() {
		LanviZa.onFragmentResumed(this);
		super.onResume();

		// A static flag that other screens can raise. It is cleared after the request so the next
		// resume does not fetch again.
		boolean doRefreshDriver = ElreLiaActivity.doRefreshDriver();
		Logger.i(TAG, "Is dashboard should force update: " + Boolean.toString(doRefreshDriver));
		if (doRefreshDriver) {
			ManagedDriver managedDriver = DashboardActivity.getSelectedManagedDriver();
			if (managedDriver != null) {
				mDataManager.getDashboard(Long.toString(managedDriver.getId()), "", this, doRefreshDriver);
			} else {
				mDataManager.getDashboard("", "", this, doRefreshDriver);
			}
			ElreLiaActivity.setRefreshDriver(false);
		}
		setDriverFullNameInActionBar();
	}

	@Override
	public void onDestroy() {
		// Clearing these lets the operation callbacks below see a destroyed fragment and return
		// early.
		mDataManager = null;
		mLocalBroadcastManager = null;
		super.onDestroy();
	}

	@Override
	public void onStart(int operationId) {
		Logger.i(TAG, "Starting load Dashboard Data");
		// onDestroy drops the managers; a request still running then has no dashboard to report to.
		if (mDataManager == null) {
			return;
		}
		// Tells the activity that a blocking operation has started; onSuccess sends the matching
		// finished broadcast.
		Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_started");
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		Logger.i(TAG, "Seccessed loading Dashboard Data.");
		if (mDataManager == null) {
			return;
		}

		mDriver = (Driver) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER);
		mTip = (Tip) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_TIP);
		// The state must be set before buildContentViews, which dispatches on it.
		mPresentualState = getPresentualStateFlag(mDriver);
		// Read before setDriverFullNameInActionBar runs at the end of this method, so the action
		// bar text goes out with the loaded flag.
		fleetElite = mDriver.getFleetElite();

		buildContentViews();

		// Disable trips tab for driver with no trips
		if (mDataManager.getUserRole() == DataManager.UserRole.DRIVER
				&& (mDriver.getTrips() == null || mDriver.getTrips().size() == 0)) {
			mLocalBroadcastManager
					.sendBroadcast(new Intent(
							"com.elrelia.android.util.application_request_disable_trips_tab_for_driver_with_no_tabs"));
		}

		Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
		mLocalBroadcastManager.sendBroadcast(intent);

		// Open trip map screen if needed
		if (mDataManager.isOpenedForMap()) {
			// Runs after the panels are built, when mDriver holds the fresh trips that openMap
			// searches.
			openMap();
		}

		setDriverFullNameInActionBar();
	}

	private void openMap() {
		long tripStartTimeStamp = mDataManager.getTripStartTimeStamp();
		// The flag is cleared before anything else, so a later success or onStart no longer forces
		// a refresh or reopens the map. A timestamp of zero or less does nothing more.
		mDataManager.setOpenedForMapOff();

		if (tripStartTimeStamp > 0) {
			Trip trip = mDriver.getTripByStartTimeStamp(tripStartTimeStamp);

			if (trip != null) {
				ElreLiaActivity.setSelectedTripId(trip.getId());
				// Drivers are sent to tab 1 by broadcast. Other roles go straight to trip display
				// through onTripSelected, with the selected trip id already stored.
				if (mDataManager.getUserRole() == DataManager.UserRole.DRIVER) {
					Intent intent = new Intent("com.elrelia.android.util.application_request_open_tab_1");
					mLocalBroadcastManager.sendBroadcast(intent);
				} else {
					onTripSelected(trip);
				}
			} else {
				// When no trip matches the timestamp, a non-cancelable dialog is shown; its only
				// button dismisses it and broadcasts an exit request.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle("");
				alertDialogBuilder
						.setMessage("The trip you're looking for is still being processed.\n"
								+ "It should be available in just a few moments.")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent intent = new Intent("com.elrelia.android.util.application_request_exit");
								mLocalBroadcastManager.sendBroadcast(intent);
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				LanviZa.onShow(alertDialog);
			}
		}
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType, String errorMessage) {
		Logger.i(TAG, "Failed loading Dashboard Data. " + errorMessage);
		if (mDataManager == null) {
			return;
		}

		// Show error dialog
		Intent intent = new Intent(
				"com.elrelia.android.util.application_request_show_no_connectivity_error_dialog");
		// The connectivity error broadcast is sent for every failure; re-login is requested only
		// when the failing operation has the login id.
		mLocalBroadcastManager.sendBroadcast(intent);

		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
			// Request re-login
			Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");
			mLocalBroadcastManager.sendBroadcast(reloginIntent);
		}
	}

	/**
	 * Building all the dynamic content.
	 */
	private void buildContentViews() {

		// The panels of an earlier load are hidden first, so a reload into another state shows
		// only the panels of its own.
		for (int panelId : new int[] { R.id.dashboard_layout_holder_top_panel_full_data,
				R.id.dashboard_layout_holder_top_panel_no_idle_rate, R.id.dashboard_layout_holder_top_panel_no_safety_data,
				R.id.dashboard_layout_holder_top_panel_no_data, R.id.dashboard_layout_holder_bottom_panel,
				R.id.dashboard_trips_panel_listview_trips }) {
			// The bottom panel and trips gallery are hidden too, so NO_DATA and NO_SAFETY_DATA
			// show no bottom panel. The mtd panels are not in this list and are set only by
			// initializeAndPopulateUserControlsForMtdData.
			mDashboardLayout.findViewById(panelId).setVisibility(View.GONE);
		}

		// Exactly one builder runs. NO_DATA also catches any unmatched value.
		if (mPresentualState == PresentualState.ALL_DATA) {

			initializeAndPopulateUserControlsForAllData();
		} else if (mPresentualState == PresentualState.NO_IDLE_RATE) {

			initializeAndPopulateUserControlsForNoIdleRate();
		} else if (mPresentualState == PresentualState.NO_SAFETY_DATA) {

			initializeAndPopulateUserControlsForNoSafetyData();
		} else {

			initializeAndPopulateUserControlsForNoData();
		}
	}

	/**
	 * All dashboard data top panel control initialization and population is
	 * being handled here.
	 */
	private void initializeAndPopulateUserControlsForAllData() {

		LinearLayout topPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_full_data);
		LinearLayout bottomPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_bottom_panel);
		TextView textScore = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_top_panel_full_data_text_score);
		TextView textIdleRate = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_top_panel_full_data_text_idle_rate);
		TextView textIdleRatePercent = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_top_panel_full_data_text_idle_rate_percent);
		TextView textTeamScore = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_team_score);
		TextView textPositionInTeam = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_position_in_team_position);
		TextView textPositionInTeamSum = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_position_in_team_sum);

		// Show top and bottom panels.
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);

		// Get driver data
		List<Trip> trips = mDriver.getTrips();
		// In ALL_DATA, getPresentualStateFlag has confirmed that trips, idling rate and both
		// safety scores are non-null. The safety ranking is not checked, so it gets its own null
		// check below.
		IdlingRate idlingRate = mDriver.getIdlingRate();
		OUSafetyScore oUSafetyScore = mDriver.getOUSafetyScore();
		SafetyRanking safetyRanking = mDriver.getSafetyRanking();
		SafetyScore safetyScore = mDriver.getSafetyScoreLevel();

		Resources resources = getResources();

		// Set score
		textScore.setText(Integer.toString(safetyScore.getScore()));

		// Set Idling rate
		String idlingRateValue = sIdlingRateFormat.format(idlingRate.getScore());
		// Formatted with sIdlingRateFormat, so a score of 15.25 shows as "15.2", and the percent
		// sign is a separate view.
		textIdleRate.setText(idlingRateValue);

		// Set colors
		textScore.setTextColor(resources.getColor(safetyScore.getLevel().getDashboardColor()));
		textIdleRate.setTextColor(resources.getColor(idlingRate.getLevel().getDashboardColor()));
		// The percent sign takes the same level color as the idle rate value, so both read as one
		// colored figure.
		textIdleRatePercent.setTextColor(resources
				.getColor(idlingRate.getLevel().getDashboardColor()));

		// Set team score
		textTeamScore.setText(Integer.toString(oUSafetyScore.getScore()));

		// Set team score color
		textTeamScore.setTextColor(resources.getColor(oUSafetyScore.getLevel().getDashboardColor()));

		// Populate position in team and position in team sum
		if (safetyRanking != null) {
			textPositionInTeam.setText(Integer.toString(safetyRanking.getPosition()));
			textPositionInTeamSum.setText("/" + Integer.toString(safetyRanking.getSum()));
		} else {
			// A missing ranking hides the position holder with INVISIBLE, which keeps its space in
			// the layout.
			RelativeLayout positionInTeamHolder = (RelativeLayout) mDashboardLayout
					.findViewById(R.id.dashboard_bottom_panel_holder_position_in_team);
			positionInTeamHolder.setVisibility(View.INVISIBLE);
		}

		initializeAndPopulateTipPanel();
		initializeAndPopulateTripsPanel(trips);
	}

	/**
	 * Dashboard data top panel control initialization and population for no Idle
	 * Rate data is being displayed.
	 */
	private void initializeAndPopulateUserControlsForNoIdleRate() {

		LinearLayout topPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_no_idle_rate);
		LinearLayout bottomPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_bottom_panel);

		// Show top and bottom panels.
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);

		// Getting text views.
		TextView textScore = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_top_panel_no_idle_rate_text_score);
		TextView textTeamScore = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_team_score);
		TextView textPositionInTeam = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_position_in_team_position);
		TextView textPositionInTeamSum = (TextView) mDashboardLayout
				.findViewById(R.id.dashboard_bottom_panel_text_position_in_team_sum);

		// Get driver data
		List<Trip> trips = mDriver.getTrips();
		// In NO_IDLE_RATE the idling rate is null, so it is never read here. The top panel variant
		// has no idle rate view.
		OUSafetyScore oUSafetyScore = mDriver.getOUSafetyScore();
		SafetyRanking safetyRanking = mDriver.getSafetyRanking();
		// The state guarantees these two scores are non-null; only the ranking may be missing.
		SafetyScore safetyScore = mDriver.getSafetyScoreLevel();

		Resources resources = getResources();

		// Setting score.
		textScore.setText(Integer.toString(safetyScore.getScore()));

		// Setting score color.
		textScore.setTextColor(resources.getColor(safetyScore.getLevel().getDashboardColor()));

		// Setting team score and color.
		textTeamScore.setText(Integer.toString(oUSafetyScore.getScore()));
		textTeamScore.setTextColor(resources.getColor(oUSafetyScore.getLevel().getDashboardColor()));

		// Populate position in team and position in team sum
		if (safetyRanking != null) {
			textPositionInTeam.setText(Integer.toString(safetyRanking.getPosition()));
			textPositionInTeamSum.setText("/" + Integer.toString(safetyRanking.getSum()));
		} else {
			RelativeLayout positionInTeamHolder = (RelativeLayout) mDashboardLayout
					.findViewById(R.id.dashboard_bottom_panel_holder_position_in_team);
			positionInTeamHolder.setVisibility(View.INVISIBLE);
		}

		// The tip panel is shown only in the two states that have safety scores.
		initializeAndPopulateTipPanel();
		initializeAndPopulateTripsPanel(trips);
	}

	/**
	 * Dashboard data top panel control initialization and population for no
	 * safety data is being displayed.
	 */
	private void initializeAndPopulateUserControlsForNoSafetyData() {

		LinearLayout topPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_no_safety_data);
		// Only the top panel and trips gallery appear in this state; the bottom panel stays hidden
		// from buildContentViews.
		topPanel.setVisibility(mtd ? View.GONE : View.VISIBLE);

		// Trips are non-empty here, because NO_SAFETY_DATA is only chosen when hasTrips is true.
		initializeAndPopulateTripsPanel(mDriver.getTrips());
	}

	/**
	 * Dashboard data top panel control initialization and population for no data
	 * is being displayed.
	 */
	private void initializeAndPopulateUserControlsForNoData() {

		LinearLayout topPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_no_data);
		// No trips panel is shown, because this state means the driver has no trips.
		topPanel.setVisibility(mtd ? View.GONE : View.VISIBLE);
	}

	/**
	 * MTD dashboard data top panel control initialization and population is being
	 * displayed.
	 */
	private void initializeAndPopulateUserControlsForMtdData() {

		LinearLayout topPanelNoData = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_mtd_no_data);
		LinearLayout topPanel = (LinearLayout) mDashboardLayout
				.findViewById(R.id.dashboard_layout_holder_top_panel_mtd_data);

		// A null mtd score selects the no-data mtd panel. With mtd false, both mtd panels end up
		// GONE.
		if (mDriver.getMtdScore() != null) {
			topPanel.setVisibility(mtd ? View.VISIBLE : View.GONE);
			topPanelNoData.setVisibility(View.GONE);

			// MTD scores
			TextView textViewScores = (TextView) mDashboardLayout
					.findViewById(R.id.dashboard_top_panel_mtd_data_text_score);
			textViewScores.setText(String.valueOf(mDriver.getMtdScore().getScore()));

			// Set color
			textViewScores
					.setTextColor(getResources().getColor(
							mDriver.getMtdScore().getLevel().getDashboardColor()));

			// MTD driving hours
			TextView textViewDrivingHours = (TextView) mDashboardLayout
					.findViewById(R.id.dashboard_top_panel_mtd_data_text_driving_hours);
			// The cast applies to the seconds before integer division. For example, 5430 seconds
			// gives 1 hour.
			int hours = (int) mDriver.getMtdDrivingSeconds() / 3600;
			// The leftover seconds are turned into whole minutes, dropping any remainder: (5430 -
			// 3600) / 60 = 30, which displays as "01:30".
			int min = (int) (mDriver.getMtdDrivingSeconds() - hours * 3600) / 60;
			textViewDrivingHours.setText(String.valueOf(String.format("%02d:%02d", hours, min)));
		} else {
			topPanelNoData.setVisibility(mtd ? View.VISIBLE : View.GONE);
			topPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * This method will initialize and populate tip panel with data.
	 */
	private void initializeAndPopulateTipPanel() {

		// A ViewStub can be inflated only once, because it replaces itself with its layout. The
		// inflated panel is therefore cached and reused on later loads, keeping the stub picked on
		// the first load even if the state changes.
		if (mTipPanel == null) {
			int stubId = R.id.dashboard_tip_panel_stub_full_data;
			// ALL_DATA uses the full-data stub and NO_IDLE_RATE uses its own; the other states
			// never reach this method.
			if (mPresentualState == PresentualState.NO_IDLE_RATE) {
				stubId = R.id.dashboard_tip_panel_stub_no_idle_rate;
			}

			ViewStub tipPanelStub = (ViewStub) mDashboardLayout.findViewById(stubId);
			mTipPanel = tipPanelStub.inflate();
		}

		// With no tip, or a tip with an empty title, the panel keeps its earlier content and no
		// click listener is added.
		if ((mTip != null) && (!TextUtils.isEmpty(mTip.getTitle()))) {
			ImageView imageTipCategory = (ImageView) mTipPanel
					.findViewById(R.id.dashboard_tip_panel_icon_category);
			TextView textTipTitle = (TextView) mTipPanel
					.findViewById(R.id.dashboard_tip_panel_text_title);
			TextView textTeaser = (TextView) mTipPanel
					.findViewById(R.id.dashboard_tip_panel_text_teaser);
			ImageView imageClickMarker = (ImageView) mTipPanel
					.findViewById(R.id.dashboard_tip_panel_icon_click_marker);

			// Setting category image, title and teaser
			imageTipCategory.setImageDrawable(getActivity().getApplicationContext().getResources()
					.getDrawable(mTip.getCategoryType().getImageResource()));
			textTipTitle.setText(mTip.getTitle());
			// The teaser falls back to the full tip text, then to an empty string, so an earlier
			// tip's teaser is never left showing.
			if (!TextUtils.isEmpty(mTip.getTeaser())) {
				textTeaser.setText(mTip.getTeaser());
			} else if (!TextUtils.isEmpty(mTip.getText())) {
				textTeaser.setText(mTip.getText());
			} else {
				textTeaser.setText("");
			}

			// Displaying click marker
			imageClickMarker.setVisibility(View.VISIBLE);

			// Adding on click listener for master tip.
			mTipPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showTipDialog();
				}
			});
		}
	}

	/**
	 * By given driver data, this method will initialize and populate trips panel
	 * with data.
	 */
	private void initializeAndPopulateTripsPanel(List<Trip> trips) {

		mTripsGallery = (Gallery) mDashboardLayout
				.findViewById(R.id.dashboard_trips_panel_listview_trips);
		mTripsGallery.setVisibility(View.VISIBLE);

		// Sorts the driver's own list in place by Trip's natural order. The gallery's order
		// depends on this.
		Collections.sort(trips);

		mTripsPanelAdapter = new TripsPanelAdapter(getActivity().getApplicationContext(),
				mTripsGallery, trips, this);
		mTripsGallery.setAdapter(mTripsPanelAdapter);

		int count = mTripsPanelAdapter.getCount();
		// Selects the last item of the sorted list; an empty adapter leaves the selection alone.
		if (count - 1 >= 0) {
			mTripsGallery.setSelection(count - 1);
			mTripsGallery.getLastVisiblePosition();
		}
	}

	@Override
	public void onTripSelected(Trip trip) {

		Logger.i(TAG, "Trip: " + Long.toString(trip.getId()) + " was selected.");

		// Broadcast request for show trip view.
		ElreLiaActivity.setIsAnyTripSelected(false);
		Intent intent = new Intent("com.elrelia.android.util.application_request_show_trip_data");
		intent.putExtra("com.elrelia.android.util.data_trip_id", trip.getId());
		intent.putExtra("com.elrelia.android.util.data_selected_driver", mDriver);
		mLocalBroadcastManager.sendBroadcast(intent);

	}

	/**
	 * Showing tip details dialog.
	 */
	private void showTipDialog() {

		// Reads mTip without a null check. It is reached only through the tip panel listener,
		// which is added only when mTip has a non-empty title.
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		dialog.setContentView(R.layout.dialog_dashboard_tip);

		TextView title = (TextView) dialog.findViewById(R.id.dashboard_tip_dialog_tip_title);

		ImageView categoryImage = (ImageView) dialog
				.findViewById(R.id.dashboard_tip_dialog_tip_category_type);

		TextView text = (TextView) dialog.findViewById(R.id.dashboard_tip_dialog_tip_text);

		title.setText(mTip.getTitle());

		categoryImage.setImageResource(mTip.getCategoryType().getImageResource());

		// An empty tip text leaves whatever text the dialog layout already has.
		if (!TextUtils.isEmpty(mTip.getText())) {
			text.setText(mTip.getText());
		}

		Button button = (Button) dialog.findViewById(R.id.dashboard_tip_dialog_button_close);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
		LanviZa.onShow(dialog);
	}

	private void setDriverFullNameInActionBar() {
		// This runs from onStart before any data arrives, and then again after a load, so the
		// first broadcast sends fleetElite as false.
		DataManager.UserRole userRole = mDataManager.getUserRole();

		if (userRole != DataManager.UserRole.DRIVER) {
			String driverFullName = "";

			ManagedDriver managedDriver = DashboardActivity.getSelectedManagedDriver();

			// Non-driver roles see the selected managed driver's name. Both remaining branches
			// fall back to the logged-in user's name.
			if (managedDriver != null) {
				driverFullName = (managedDriver.getFirstName() + " " + managedDriver.getLastName());
			} else if (mDriver != null) {
				driverFullName = mDataManager.getLogedInUserFullName();
			} else {
				driverFullName = mDataManager.getLogedInUserFullName();
			}

			Intent intent = new Intent(
					"com.elrelia.android.util.application_request_set_action_bar_text");
			intent.putExtra("com.elrelia.android.util.data_action_bar_text", driverFullName);
			intent.putExtra("com.elrelia.android.util.data_action_bar_text_fleet_elite", fleetElite);
			mLocalBroadcastManager.sendBroadcast(intent);
		} else if (userRole == DataManager.UserRole.DRIVER) {
			// Drivers always see their own logged-in name, whichever managed driver is selected.
			String driverFullName = mDataManager.getLogedInUserFullName();
			Intent intent = new Intent(
					"com.elrelia.android.util.application_request_set_action_bar_text");
			intent.putExtra("com.elrelia.android.util.data_action_bar_text", driverFullName);
			intent.putExtra("com.elrelia.android.util.data_action_bar_text_fleet_elite", fleetElite);
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	private PresentualState getPresentualStateFlag(Driver driver) {

		// The checks go from most to least data. Trips present with both safety scores and no
		// idling rate gives NO_IDLE_RATE. Trips present with a null safety score gives
		// NO_SAFETY_DATA, even if an idling rate exists. No trips gives NO_DATA, whatever else is
		// present.
		boolean hasTrips = false;
		boolean hasIdlingRate = false;
		boolean hasOUSafetyScore = false;
		boolean hasSafetyScore = false;

		// Get driver data
		List<Trip> trips = driver.getTrips();
		IdlingRate idlingRate = driver.getIdlingRate();
		OUSafetyScore oUSafetyScore = driver.getOUSafetyScore();
		SafetyScore safetyScore = driver.getSafetyScoreLevel();

		// A null trip list counts the same as an empty one.
		hasTrips = ((trips != null) && (trips.size() > 0));
		hasIdlingRate = (idlingRate != null);
		hasOUSafetyScore = (oUSafetyScore != null);
		hasSafetyScore = (safetyScore != null);

		if (hasTrips && hasIdlingRate && hasOUSafetyScore && hasSafetyScore) {
			return PresentualState.ALL_DATA;
		} else if (hasTrips && hasOUSafetyScore && hasSafetyScore && !hasIdlingRate) {
			return PresentualState.NO_IDLE_RATE;
		} else if (hasTrips) {
			return PresentualState.NO_SAFETY_DATA;
		} else {
			return PresentualState.NO_DATA;
		}
	}

	/**
	 * Rebuilds the standard panels with the new flag before the mtd panels, because
	 * buildContentViews does not touch the mtd panels and the top panels read mtd. mDriver must
	 * already be loaded.
	 */
	public void updateTo(boolean mtd) {
		this.mtd = mtd;
		buildContentViews();

		initializeAndPopulateUserControlsForMtdData();
	}
}
