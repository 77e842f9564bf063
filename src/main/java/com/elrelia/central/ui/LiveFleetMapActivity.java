/*
 * Shows one vehicle on a map and refreshes its position on a repeating countdown, and a tap on its
 * marker opens a details panel. The vehicle comes in the launching intent. Each refresh asks the
 * data manager for its location; a success replaces the vehicle, adds it to the recently viewed
 * history, redraws the marker and panel, recentres the map, restarts the countdown and starts a
 * background reverse-geocode of the address. The countdown runs only while the panel is hidden:
 * tapping the marker stops it, and closing the panel by its button or an upward swipe starts it
 * again. Pausing stops the countdown and the address lookup and saves the history, and resuming
 * restarts the countdown if the panel is hidden.
 */
package com.elrelia.central.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CompassHeading;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.RecentlyViewedVehiclesHistory;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.operations.VehiclesLocationOperation;
import com.elrelia.central.ui.widgets.MapViewModeButton;
import com.elrelia.central.ui.widgets.livefleet.VehicleItemizedOverlay;
import com.elrelia.central.ui.widgets.livefleet.VehicleLabelOverlay;
import com.elrelia.central.ui.widgets.livefleet.VehicleOverlayItem;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click, communication, marker-tap and map-mode listener, so every callback works
 * on the same fields and the single mVehicle.
 */
public class LiveFleetMapActivity extends MapActivity 
		 implements View.OnClickListener,
					OnCommunicationOperationListener, 
					VehicleItemizedOverlay.OnVehicleTappedListener,
					MapViewModeButton.OnMapViewModeChangedListener  {
	
	private static final String TAG = "LiveFleetMapActivity";
	
	/**
	 * Intent extra holding the Serializable Vehicle; onCreate throws IllegalArgumentException when
	 * it is absent or null.
	 */
	public static final String INTENT_DATA_VEHICLE = "intent_data_vehicle";
	/**
	 * Intent extra read by onStart. When it is true, the first display fetches a fresh location
	 * instead of drawing the vehicle as passed, and onStart then resets it to false.
	 */
	public static final String INTENT_DATA_IS_INITIAL_REFRESH_REQUIRED = "intent_data_is_initial_refresh_required";
	
	/**
	 * The what-code of the message the address worker sends to VehicleAddressHandler; messages
	 * with any other code are ignored.
	 */
	private static final int HANDLER_MESSAGE_ADDRESS = 1;
    private static final String HANDLER_MESSAGE_DATA_ADDRESS = "HANDLER_MESSAGE_DATA_ADDRESS";
    private static final String DATE_FORMAT_PARKING_SINCE = "MMMM dd, yyyy kk:mm";
	
    private LocalBroadcastManager mLocalBroadcastManager;
	/*
	 * User Controls - HEADER
	 */
		
	private LinearLayout mLayoutUpdate;
 	private LinearLayout mLayoutFocuse;
 	private LinearLayout mLayoutMapViewMode;
 	
	private MapViewModeButton mButtonMapViewMode;
	private ImageButton mButtonUpdate;
	private ImageButton mButtonFocuse;
	
	private TextView mTextNextUpdate;

	/*
	 * User Controls - MAP
	 */
	
	private MapView mMapView;	
	
	/*
	 * User Controls - VEHICLE PANEL
	 */
	private LinearLayout mVehiclePanel;
	private GestureDetector mVehiclePanelGestureDetector;
	private ImageView mImageIcon;
	private TextView mTextAddress;
	private ImageView mImageMotion;
	private TextView mTextMotion;
	private TextView mTextDisplayName;
	private LinearLayout mLayoutDriver;
	private TextView mTextDriver;
	private LinearLayout mLayoutMotionParkingVehicle;
	private LinearLayout mLayoutMotionMovingVehicle;
	private TextView mTextParkingSince;
	private TextView mTextHeading;
	private TextView mTextSpeed;
	private TextView mTextOrganizationUnit;
	private TextView mTextType;
	private ImageButton mButtonClose;
	
	/**
	 * Countdown length in seconds, taken from the configurations; the timer counts from it down to
	 * 0 inclusive before refreshing.
	 */
	private int mNextUpdateSeconds;
	/**
	 * The current countdown task; a new one is created on every start, and stopNextUpdateTimer
	 * cancels it.
	 */
	private NextUpdateTimer mNextUpdateTimer;
	
	/**
	 * The displayed vehicle, set from the intent in onCreate and replaced by the first element of
	 * each successful location response.
	 */
	private Vehicle mVehicle;
	
	/**
	 * Loaded from the data manager in onStart and written back in onPause; each successful refresh
	 * adds the vehicle to it.
	 */
	private RecentlyViewedVehiclesHistory mRecentlyViewedVehiclesHistory;
	
	/**
	 * The single marker overlay, rebuilt on each refresh; focusOnVehicleBellowPanel and
	 * showVehicleLabel read its marker drawable.
	 */
	private VehicleItemizedOverlay<OverlayItem> mVehicleItemizedOverlay;
	private VehicleLabelOverlay mVehicleLabelOverlay;
	
	/**
	 * A new handler is made for each lookup; stopLoadingAddress clears its queued messages.
	 */
	private VehicleAddressHandler mVehicleAddressHandler;
	/**
	 * Worker thread running the current VehicleAddressTask; stopLoadingAddress interrupts it while
	 * it is alive.
	 */
	private Thread mVehicleAddressWorker;

	private int mDefaultZoomLevel;
	
	private DataManager mDataManager;
	
	@Override
	public void startActivity(Intent intent) {
	    // LanviZa is notified before the real navigation happens.
	    LanviZa.startActivity(this, intent);
	    super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
	    LanviZa.startActivityForResult(this, intent, requestCode);
	    super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LanviZa.onActivityCreated(this);
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_live_fleet_map);
		
		Intent intent = getIntent();

		// Both checks fail fast, because every later method reads mVehicle without a null test.
		if (!intent.hasExtra(INTENT_DATA_VEHICLE)) {
			throw new IllegalArgumentException("Calling intent must contains Vehicle object.");
		}
		
		mVehicle = (Vehicle)intent.getSerializableExtra(INTENT_DATA_VEHICLE);
		
		if (mVehicle == null) {
			throw new IllegalArgumentException("Calling intent must contains Vehicle object, retrieved null instead.");
		}
		
		
		mDataManager = DataManager.getInstance(getApplicationContext());
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		
		// Countdown length and zoom level are read before the controls are built, since the
		// countdown and the zoom call below use them.
		Configurations configurations = mDataManager.getApplicationConfigurations();
		mNextUpdateSeconds = configurations.getMapDefaultRefreshTimeSeconds();
		mDefaultZoomLevel = configurations.getMapDefaultZoomLevel();
		
		initializeUserControls();
		// The zoom is set after initializeUserControls because mMapView is assigned there.
		mMapView.getController().setZoom(mDefaultZoomLevel);
	}

	@Override
	protected void onStart() {
		Logger.d(TAG, "######################### on start #########################");
		FlurryAgent.onStartSession(this, getResources().getString(R.string.application_flurry_analytics_key));
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
		
		// Loaded before any refresh can start, because onSuccess adds to it.
		mRecentlyViewedVehiclesHistory = mDataManager.getRecentlyViewedVehiclesHistory();
		
		// A display is started only when the panel is hidden; with the panel open, the countdown
		// stays stopped and the shown data is kept.
		if (mVehiclePanel.getVisibility() != View.VISIBLE) {
			boolean isInitialRefreshRequired = getIntent().getBooleanExtra(INTENT_DATA_IS_INITIAL_REFRESH_REQUIRED, false);
			if (isInitialRefreshRequired) {
				onNextUpdate();
			} else {
				onVehicleLocationUpdated();
			}
			// Reset so that a later onStart of this same activity redraws the current vehicle
			// instead of fetching again at once.
			getIntent().putExtra(INTENT_DATA_IS_INITIAL_REFRESH_REQUIRED, false);
		}

		super.onStart();
	}	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
        LanviZa.onActivityPaused(this);
		super.onPause();		

		// Both are stopped so that no refresh or address update lands while paused; onResume
		// restarts the countdown.
		stopNextUpdateTimer();
		stopLoadingAddress();
		
		mDataManager.setRecentlyViewedVehiclesHistory(mRecentlyViewedVehiclesHistory);
	}

	@Override
	protected void onStop() {
        LanviZa.onActivityStop(this);
		Logger.d(TAG, "######################### on stop #########################");
		FlurryAgent.onEndSession(this);

		super.onStop();
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.livefleetmap_controller_next_update_button) {
			// The countdown is stopped before a manual refresh; onSuccess or onFailure starts it
			// again.
			stopNextUpdateTimer();
			onNextUpdate();
		} else if (viewId == R.id.livefleetmap_controller_focus_button) {
			focusOnVehicleInMiddleMap();
		} else if (viewId == R.id.live_fleet_map_vehicle_panel_button_close) {
			// Closing the panel resumes the countdown, which the marker tap had stopped.
			startNextUpdateTimer();
			hideVehiclePanelAndShowMapControllers();
		}
	}

	private void onNextUpdate() {
		// The running address lookup is dropped because it belongs to the position about to be
		// replaced; the result arrives later through onSuccess or onFailure, with this activity as
		// the listener.
		stopLoadingAddress();
		
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		vehicles.add(mVehicle);
		mDataManager.getVehiclesLocation(vehicles, this);
	}
	
	private void onVehicleLocationUpdated() {
		// Used both for the first display and after each successful refresh: it redraws from
		// mVehicle, centres on it, restarts the countdown and looks up the address of the current
		// point.
		Logger.i(TAG, "onVehicleLocationUpdated");
		populateUserControls();
		focusOnVehicleInMiddleMap();
		startNextUpdateTimer();
		startLoadingAddress();
	}
	
	@Override
	public void onVehicleTapped() {
		// The countdown stays stopped while the panel is open, and the map is then shifted so the
		// marker sits below the panel.
		stopNextUpdateTimer();
		showVehiclePanelAndHideMapControllers();
		focusOnVehicleBellowPanel();
	}

	@Override
	public void onMapViewModeChanged(MapViewModeButton.Mode newMode) {
		// The choice is stored so that initializeActivityUserControls restores it on the next
		// onCreate.
		if (newMode == MapViewModeButton.Mode.SATELLITE) {
			mMapView.setSatellite(true);
			mDataManager.setSatelliteEnabledInLiveFeet(true);

		} else {
			mMapView.setSatellite(false);
			mDataManager.setSatelliteEnabledInLiveFeet(false);
		}
	}
	
	/*
	 * CommunicationListener callbacks
	 */	

	@Override
	public void onStart(int operationId) {
		// 9: getting the vehicles location
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION) {
			Log.i(TAG, "onStart getting vehicle location.");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION) {
			Log.i(TAG, "onSuccess getting vehicle location.");

			// Takes the first vehicle of the response list, since onNextUpdate requests exactly
			// one.
			mVehicle = ((List<Vehicle>) responseObjects.get(VehiclesLocationOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES)).get(0);
			mRecentlyViewedVehiclesHistory.addVehicle(mVehicle);
			
			onVehicleLocationUpdated();
		}
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType,	String errorMessage) {
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION) {
			Log.i(TAG, "onFailure getting vehicle location.");

			// A failed refresh only restarts the countdown, so the next attempt comes after
			// another full period.
			startNextUpdateTimer();
		} else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
			// On a login failure, a driver gets a local relogin broadcast and stays here; any
			// other role closes the activity with RESULT_CANCELED and this intent as result data.
			Intent intent = new Intent("com.elrelia.android.util.application_request_relogin");
			
			if (mDataManager.getUserRole() == DataManager.UserRole.DRIVER) {
				mLocalBroadcastManager.sendBroadcast(intent);
			} else {
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}
	
	private void showVehiclePanelAndHideMapControllers() {
		mVehiclePanel.setVisibility(View.VISIBLE);
		mVehiclePanel.setClickable(true);
		// Panel touches go to the swipe detector only while the panel is shown; hiding the panel
		// removes this listener.
		mVehiclePanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return mVehiclePanelGestureDetector.onTouchEvent(event);
			}
		});
		
		// The map controllers are both hidden and made unclickable while the panel covers the map.
		mLayoutUpdate.setVisibility(View.GONE);
		mLayoutFocuse.setVisibility(View.GONE);
		mLayoutMapViewMode.setVisibility(View.GONE);
		
		mLayoutUpdate.setClickable(false);
		mLayoutFocuse.setClickable(false);
		mLayoutMapViewMode.setClickable(false);
	}
	
	private void hideVehiclePanelAndShowMapControllers() {
		mVehiclePanel.setVisibility(View.INVISIBLE);
		mVehiclePanel.setClickable(false);
		mVehiclePanel.setOnTouchListener(null);
		
		mLayoutUpdate.setVisibility(View.VISIBLE);
		mLayoutFocuse.setVisibility(View.VISIBLE);
		mLayoutMapViewMode.setVisibility(View.VISIBLE);
		
		mLayoutUpdate.setClickable(true);
		mLayoutFocuse.setClickable(true);
		mLayoutMapViewMode.setClickable(true);
	}	
	
	private void initializeUserControls() {
		initializeActivityUserControls();
		initializeVehiclePanelUserControls();
		setActionBar();
	}
	
	private void initializeActivityUserControls() {
		mMapView = (MapView)findViewById(R.id.livefleetmap_mapview);
		// The map mode saved by onMapViewModeChanged is restored, and the mode button is set below
		// to match.
		mMapView.setSatellite(mDataManager.isSatelliteEnabledInLiveFeet());
		
		mLayoutUpdate = (LinearLayout)findViewById(R.id.livefleetmap_controller_next_update);
		mLayoutFocuse = (LinearLayout)findViewById(R.id.livefleetmap_controller_focus);
		mLayoutMapViewMode = (LinearLayout)findViewById(R.id.livefleetmap_controller_mapview_mode);
		
		mLayoutUpdate.setClickable(true);
		mLayoutFocuse.setClickable(true);
		mLayoutMapViewMode.setClickable(true);
		
		mButtonUpdate = (ImageButton)findViewById(R.id.livefleetmap_controller_next_update_button);
		mButtonFocuse = (ImageButton)findViewById(R.id.livefleetmap_controller_focus_button);
		mButtonMapViewMode = (MapViewModeButton)findViewById(R.id.livefleetmap_controller_mapview_mode_button);
		
		mTextNextUpdate = (TextView)findViewById(R.id.livefleetmap_controller_next_update_label);
		
		mButtonUpdate.setOnClickListener(this);
		mButtonFocuse.setOnClickListener(this);
		mButtonMapViewMode.setOnMapViewModeChangedListener(this);
		
		if (mDataManager.isSatelliteEnabledInLiveFeet()) {
			mMapView.setSatellite(true);
			mButtonMapViewMode.setFakeMode(MapViewModeButton.Mode.SATELLITE);
		} else {
			mMapView.setSatellite(false);
			mButtonMapViewMode.setFakeMode(MapViewModeButton.Mode.REGULAR);
		}

	}
	
	private void initializeVehiclePanelUserControls() {
		
		mVehiclePanel = (LinearLayout)findViewById(R.id.livefleetmap_holder_vehicle_panel);
		mImageIcon = (ImageView)findViewById(R.id.live_fleet_map_vehicle_panel_vehicle_icon);
		mTextAddress = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_address);
		mImageMotion = (ImageView)findViewById(R.id.live_fleet_map_vehicle_panel_image_motion);
		mTextMotion = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_motion);
		mTextDisplayName = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_diplay_name);
		mTextDriver = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_driver);
		mLayoutDriver = (LinearLayout)findViewById(R.id.live_fleet_map_vehicle_panel_holder_driver);
		mLayoutMotionParkingVehicle = (LinearLayout)findViewById(R.id.live_fleet_map_vehicle_panel_holder_motion_parking_vehicle);
		mLayoutMotionMovingVehicle = (LinearLayout)findViewById(R.id.live_fleet_map_vehicle_panel_holder_motion_moving_vehicle);
		mTextParkingSince = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_motion_date);
		mTextHeading = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_heading);
		mTextSpeed = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_speed);
		mTextOrganizationUnit = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_organization_unit);
		mTextType = (TextView)findViewById(R.id.live_fleet_map_vehicle_panel_text_type);
		mButtonClose = (ImageButton)findViewById(R.id.live_fleet_map_vehicle_panel_button_close);
		
		mButtonClose.setOnClickListener(this);
		// Feeds the panel's touch listener, which is installed only while the panel is shown.
		mVehiclePanelGestureDetector = new GestureDetector(new VehiclePanelSwipeToCloseListener(getApplicationContext()));
	}
	
	private void setActionBar() {
		LinearLayout actionBar = (LinearLayout)findViewById(R.id.livefleetmap_holder_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		
		ImageView imageActionBarLogo = (ImageView)actionBar.findViewById(R.id.application_action_bar_logo);
		TextView textActionBarText = (TextView)actionBar.findViewById(R.id.application_action_bar_text);
		
		imageActionBarLogo.setVisibility(View.GONE);
		textActionBarText.setVisibility(View.VISIBLE);
		
		// The title falls back to the driver's first and last name joined by a space when the
		// vehicle has no display name.
		if (mVehicle.getDisplayName() != null) {
			textActionBarText.setText(mVehicle.getDisplayName());
		} else {
			textActionBarText.setText(mVehicle.getDriverFirstName() + " " + mVehicle.getDriverLastName());
		}
	}
	
	private void populateUserControls() {
		
		setVehicleMarkerOnMap();
		populateVehiclePanel();
	}
	
	private void setVehicleMarkerOnMap() {
		
		Drawable vehicleMarker;
		
		// A moving vehicle gets a marker picked from the compass heading of its GPS point; a
		// parked one gets the fixed parking marker.
		if (mVehicle.isInMotion()) {
			CompassHeading compassHeading = CompassHeading.getCompassHeading(mVehicle.getGpsPoint().getHeading());
			vehicleMarker = getResources().getDrawable(compassHeading.getLiveFleetMapVehicleMarkerResource());
		} else {
			vehicleMarker = getResources().getDrawable(R.drawable.icon_live_fleet_map_vehicle_marker_parking);
		}
		
		if(mVehicleItemizedOverlay != null) {
			// The listener is cleared before removal so the discarded overlay cannot report taps,
			// leaving exactly one marker overlay on the map.
			mVehicleItemizedOverlay.setOnVehicleTappedListener(null);
			mMapView.getOverlays().remove(mVehicleItemizedOverlay);
		}
		
		mVehicleItemizedOverlay = new VehicleItemizedOverlay<OverlayItem>(vehicleMarker);
		mVehicleItemizedOverlay.setItem(new VehicleOverlayItem(mVehicle, vehicleMarker));
		mVehicleItemizedOverlay.setOnVehicleTappedListener(this);
		
		mMapView.getOverlays().add(mVehicleItemizedOverlay);
		// Forces the map to redraw with the new overlay.
		mMapView.invalidate();
	}
	
	private void populateVehiclePanel() {
		String motionLabel;
		
		if (mVehicle.isInMotion()) {
			CompassHeading compassHeading = CompassHeading.getCompassHeading(mVehicle.getGpsPoint().getHeading());
			
			mImageIcon.setImageResource(compassHeading.getLiveFleetVehicleItemResource());
			mImageMotion.setImageResource(compassHeading.getLiveFleetMapVehicleMarkerResource());					
			motionLabel = getResources().getString(R.string.live_fleet_map_vehicle_panel_motion_moving_vehicle);
		} else {
			mImageIcon.setImageResource(R.drawable.icon_live_fleet_vehicle_item_parking);
			mImageMotion.setImageResource(R.drawable.icon_live_fleet_map_vehicle_marker_parking);
			motionLabel = getResources().getString(R.string.live_fleet_map_vehicle_panel_motion_parking_vehicle);
		}
		
		// An empty or null address is shown as empty text; the background lookup may replace it
		// later.
		mTextAddress.setText((TextUtils.isEmpty(mVehicle.getAddress())) ? "" : mVehicle.getAddress());
		mTextMotion.setText(motionLabel);
		mTextDisplayName.setText(mVehicle.getDisplayName());
		
		String firstName = mVehicle.getDriverFirstName();
		String lastName = mVehicle.getDriverLastName();
		
		// The driver row is hidden when both names are empty; "Ann" and "Lee" give "Ann Lee", the
		// first name alone gives "Ann", and the last name alone gives "Lee".
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
			mLayoutDriver.setVisibility(View.GONE);
		} else {
			mLayoutDriver.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(firstName)) {
				StringBuilder driverNameText = new StringBuilder();
				driverNameText.append(firstName)
							  .append(TextUtils.isEmpty(lastName) ? "" : " " + lastName);
				mTextDriver.setText(driverNameText.toString());
			} else {
				mTextDriver.setText(lastName);
			}
		}
					
		if (mVehicle.isInMotion()) {
			mLayoutMotionParkingVehicle.setVisibility(View.GONE);
			mLayoutMotionMovingVehicle.setVisibility(View.VISIBLE);
			
			mTextHeading.setText(CompassHeading.getCompassHeading(mVehicle.getGpsPoint().getHeading()).getLabel());
			// Speed is shown as the number, a space, then the user's speed unit label.
			mTextSpeed.setText(mVehicle.getSpeed() + " " + mDataManager.getUserMeasurementUnit().getSpeed());
		} else {
			mLayoutMotionParkingVehicle.setVisibility(View.VISIBLE);
			mLayoutMotionMovingVehicle.setVisibility(View.GONE);
			
			mTextParkingSince.setText(DateFormat.format(DATE_FORMAT_PARKING_SINCE, mVehicle.getParkingSinceDate()));
		}
		
		
		mTextOrganizationUnit.setText(mVehicle.getOrganizationUnitName());
		mTextType.setText(mVehicle.getDisplayName());
	}

	private void startNextUpdateTimer() {
		// A countdown still running is stopped first, so that only one ever leads to a refresh.
		stopNextUpdateTimer();
		mNextUpdateTimer = new NextUpdateTimer();
		// The configured seconds are the task's only parameter, read back as params[0].
		mNextUpdateTimer.execute(mNextUpdateSeconds);
	}
	
	private void stopNextUpdateTimer() {
		if (mNextUpdateTimer != null) {
			// Only a PENDING or RUNNING task is cancelled; cancel(true) also interrupts the
			// sleeping worker so its loop ends. The label is reset to 00:00 on every stop.
			if (mNextUpdateTimer.getStatus() == AsyncTask.Status.PENDING || mNextUpdateTimer.getStatus() == AsyncTask.Status.RUNNING) {
				mNextUpdateTimer.cancel(true);
			}
		}
		mTextNextUpdate.setText("00:00");
	}
	
	
	private void startLoadingAddress() {
		Logger.i(TAG, "startLoadingAddress");
		// The handler binds to the calling thread, which is the main thread for every caller here,
		// so handleMessage can update views.
		mVehicleAddressHandler = new VehicleAddressHandler();
		VehicleAddressTask vehicleAddressTask = new VehicleAddressTask(mVehicle.getGpsPoint(), mVehicleAddressHandler);
		mVehicleAddressWorker = new Thread(vehicleAddressTask);
		mVehicleAddressWorker.start();
	}
	
	private void stopLoadingAddress() {
		Logger.i(TAG, "stopLoadingAddress");
		// An interrupt only sets a flag that the task checks between steps; queued messages are
		// removed so an address already posted is not shown.
		if (mVehicleAddressWorker != null && mVehicleAddressWorker.isAlive()) {
			mVehicleAddressWorker.interrupt();
			mVehicleAddressHandler.removeCallbacksAndMessages(null);
		}
	}
	
	
	private void focusOnVehicleInMiddleMap() {
		
		// Converts the vehicle position to pixels and back to a GeoPoint, then animates the map
		// centre to it.
		GeoPoint geoPoint = GpsPoint.toGeoPoint(mVehicle.getGpsPoint());
		
		Point pointOnMap = new Point();
		mMapView.getProjection().toPixels(geoPoint, pointOnMap);
		
		mMapView.getController().animateTo(mMapView.getProjection().fromPixels(pointOnMap.x, pointOnMap.y));
	}
	
	private void focusOnVehicleBellowPanel(){
		
		// Needs the map and the panel already laid out, since their heights drive the shift, and a
		// marker overlay, which exists because the tap comes from it.
		int mapMiddleY = mMapView.getHeight() / 2;
		int vehiclePanelHeight = mVehiclePanel.getHeight();
		Drawable vehicleMarker = mVehicleItemizedOverlay.getItem().getMarker(0);
		int markerHeight = vehicleMarker.getMinimumHeight();
		
		GeoPoint geoPoint = GpsPoint.toGeoPoint(mVehicle.getGpsPoint());
		
		Point pointOnMap = new Point();
		mMapView.getProjection().toPixels(geoPoint, pointOnMap);
		
		// Example: a map 800 px high gives a middle of 400; with a 300 px panel and a 40 px marker
		// the offset is -40 + 100 = +60, so the centre moves 60 px below the vehicle and the
		// vehicle lands at 340 px from the map top, the panel height plus the marker height.
		pointOnMap.y = pointOnMap.y - markerHeight + (mapMiddleY -vehiclePanelHeight);
		
		mMapView.getController().animateTo(mMapView.getProjection().fromPixels(pointOnMap.x, pointOnMap.y));
	}
	
	
	private void showVehicleLabel() {
		Logger.i(TAG, "show Vehicle Label");
		
		LinearLayout vehicleLabelContainer = (LinearLayout)getLayoutInflater().inflate(R.layout.widget_live_fleet_map_vehicle_label, null);
		TextView titleTextView = (TextView)vehicleLabelContainer.findViewById(R.id.live_fleet_map_vehicle_label_title);
		TextView textTextView = (TextView)vehicleLabelContainer.findViewById(R.id.live_fleet_map_vehicle_label_text);
		
		titleTextView.setText(mVehicle.getRegistrationPlate());
		textTextView.setText(mVehicle.getDriverFirstName() + " " + mVehicle.getDriverLastName());
		
		GeoPoint geoPoint = GpsPoint.toGeoPoint(mVehicle.getGpsPoint());		
		Drawable markerDrawable = mVehicleItemizedOverlay.getItem().getMarker(0);
		
		Resources resources = getResources();
		
		// 100 by 35 dp converted to pixels; at density 2.0 this is 200 by 70 px.
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, resources.getDisplayMetrics());
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, resources.getDisplayMetrics());
		vehicleLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		mVehicleLabelOverlay = new VehicleLabelOverlay(geoPoint, markerDrawable, vehicleLabelContainer);
		mMapView.getOverlays().add(mVehicleLabelOverlay);
		mMapView.invalidate();
	}
	
	private void hideVehicleLabel() {
		Logger.i(TAG, "hide Vehicle Label");
		
		// Removes the overlay added by showVehicleLabel and redraws.
		mMapView.getOverlays().remove(mVehicleLabelOverlay);
		mMapView.invalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the SDK before normal dispatch.
        LanviZa.onDispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isTaskRoot() {
		// True whenever the SDK reports it; otherwise the platform answer.
		if (LanviZa.isTaskRoot(this)) {
            return true;
        }
		return super.isTaskRoot();
	}

	@Override
	public void onBackPressed() {
		LanviZa.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		LanviZa.onActivityResumed(this);
		super.onResume();

		// The countdown that onPause stopped starts again, unless the vehicle panel keeps it
		// stopped.
		if (mVehiclePanel.getVisibility() != View.VISIBLE) {
			startNextUpdateTimer();
		}
	}

	/**
	 * Closes the vehicle panel on an upward fling, the same way the close button does.
	 */
	private class VehiclePanelSwipeToCloseListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * All three thresholds come from ViewConfiguration, already scaled to the screen density.
		 */
		private final int swipeMinDistance;
		private final int swipeMaxDistance;
		private final int swipeThresholdVelocity;
		
		public VehiclePanelSwipeToCloseListener(Context context) {
			ViewConfiguration vc = ViewConfiguration.get(context);
			swipeMinDistance = vc.getScaledTouchSlop();
			swipeMaxDistance = vc.getScaledMaximumFlingVelocity();
			swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings are ignored while the panel is not shown.
			if (mVehiclePanel.getVisibility() != View.VISIBLE) {
				return false;
			}
			
			// A fling whose horizontal drift exceeds swipeMaxDistance is rejected.
			if (Math.abs(e1.getX() - e2.getX()) > swipeMaxDistance) {
				return false;
			}

			// Upward means the start y minus the end y exceeds the touch slop: with a slop of 16,
			// going from y 500 to 450 gives 50 and passes if the vertical speed is above the
			// minimum fling velocity.
			if (e1.getY() - e2.getY() > swipeMinDistance && Math.abs(velocityY) > swipeThresholdVelocity) {
				startNextUpdateTimer();
				hideVehiclePanelAndShowMapControllers();
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Runs on the thread that created it, the main thread. It stores the address on mVehicle so
	 * later panel redraws show it.
	 */
	private class VehicleAddressHandler extends Handler {
		
		@Override
		public void handleMessage(Message message) {
			
			if (message.what == HANDLER_MESSAGE_ADDRESS) {
				Bundle data = message.getData();
				
				String address = data.getString(HANDLER_MESSAGE_DATA_ADDRESS);
				
				mVehicle.setAddress(address);
				mTextAddress.setText(address);
			}
		}
	}
	
	/**
	 * Reverse-geocodes one point on a worker thread; cancellation works by thread interrupt,
	 * checked before the lookup, after it and before posting.
	 */
	private class VehicleAddressTask implements Runnable {

		private final GpsPoint gpsPoint;
		private final VehicleAddressHandler vehicleAddressHandler;
		
		public VehicleAddressTask(GpsPoint gpsPoint, VehicleAddressHandler vehicleAddressHandler) {
			this.gpsPoint = gpsPoint;
			this.vehicleAddressHandler = vehicleAddressHandler;
		}
		
		@Override
		public void run() {
			
			String address = "";
			
			try {
				if (isCancelled()) {
					return;
				}
				
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				// Asks for at most one result.
				List<Address> addresses = geocoder.getFromLocation(gpsPoint.getLatitude(), gpsPoint.getLongitude(), 1);
				
				if (isCancelled()) {
					return;
				}
				
				if (addresses != null && addresses.size() > 0) {
					
					Address vehicleAddress = addresses.get(0);
					
					// The lines are joined as found: "Main St 1" and "Springfield" give "Main St 1
					// ,Springfield", only the second gives "Springfield", and neither, or no
					// result, gives "".
					String addressLine0 = vehicleAddress.getAddressLine(0);
					String addressLine1 = vehicleAddress.getAddressLine(1);
					
					if (!TextUtils.isEmpty(addressLine0)) {
						address = addressLine0;
					}
					
					if (!TextUtils.isEmpty(addressLine1)) {
						address += (TextUtils.isEmpty(addressLine0)) ? "" : " ,";
						address += addressLine1;
					}
				}
			} catch (IOException e) {
				// After an IOException an empty address is still posted, clearing the shown text.
				e.printStackTrace();
				address = "";
			} 
			
			// The last check, so an interrupted lookup posts nothing.
			if (isCancelled()) {
				return;
			} 
			
			Bundle data = new Bundle();
			data.putString(HANDLER_MESSAGE_DATA_ADDRESS, address);
			
			Message message = new Message();
			message.what = HANDLER_MESSAGE_ADDRESS;
			message.setData(data);
			
			vehicleAddressHandler.sendMessage(message);
		}
		
	    /**
	     * Reads the interrupt flag without clearing it, so repeated checks agree.
	     */
	    private boolean isCancelled() {
	        return Thread.currentThread().isInterrupted();
	    }
	}
	
	/**
	 * Countdown on an AsyncTask: it publishes the remaining seconds to the label once a second
	 * and, when it ends without being cancelled, triggers a refresh.
	 */
	private class NextUpdateTimer extends AsyncTask<Integer, Integer, Void> {

		private static final int MIN = 0;
		private static final int SECOUND = 1000;
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			int nextUpdateSeconds = params[0];
			
			// Counts N down to 0 inclusive, so N+1 ticks, each followed by a one-second sleep;
			// with 30 the label runs from 00:30 to 00:00.
			for (int i = nextUpdateSeconds; i >= MIN; i--) {
				if (this.isCancelled()) {
					break;
				} else {
					publishProgress(i);
				}
				
				if (this.isCancelled()) {
					break;
				}
				
				try {
					Thread.sleep(SECOUND);
				} catch (InterruptedException e) {
					break;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (this.isCancelled() != true) {
				int seconds = values[0];
				// Shows the minutes within the hour and the seconds: 90 gives "01:30", and 3725
				// gives "02:05".
				mTextNextUpdate.setText(String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60));
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Refreshes only when not cancelled; the refresh response restarts the countdown,
			// which gives the repeating cycle.
			if (this.isCancelled() != true) {
				onNextUpdate();
			}
		}
	}

}
