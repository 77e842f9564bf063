/*
 * Shows one driver's trips, one at a time, either on a map with route lines, event markers and an
 * event pager, or, in privacy mode, as a list of the trip's events, with a gallery, and a trip
 * list that slides in, for choosing the trip. onCreate finds the driver from the user role, builds
 * the controls and picks a starting trip through TripsPanelAdapter, which is given this activity
 * as a listener. onTripSelected either draws a trip that is already fully loaded or asks
 * DataManager to fetch it; the fetched trip is drawn in onSuccess. Drawing a trip on the map
 * rebuilds the map overlays, rebuilds the events pager from the events overlay, and starts a
 * background task that geocodes event addresses and refreshes the pager. The selected trip id is
 * kept both in TripsPanelAdapter and statically in ElreLiaActivity. For the driver role, the
 * action bar toggle is reached through local broadcasts; the manager roles use this layout's own
 * action bar.
 */
package com.elrelia.central.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager.ErrorType;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.DataManager.UserRole;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.EventMapMarker;
import com.elrelia.central.data.dao.EventType;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.operations.TripsOperation;
import com.elrelia.central.ui.adapters.EventsPagerAdapter;
import com.elrelia.central.ui.adapters.EventsPagerAdapter.OnEventCategoryIconClickedListener;
import com.elrelia.central.ui.adapters.TripEventsListAdapter;
import com.elrelia.central.ui.adapters.TripsListAdapter;
import com.elrelia.central.ui.adapters.TripsListAdapter.OnTripSelectedFromListListener;
import com.elrelia.central.ui.adapters.TripsPanelAdapter;
import com.elrelia.central.ui.listeners.OnEventSelectedListener;
import com.elrelia.central.ui.listeners.OnTripSelectedListener;
import com.elrelia.central.ui.widgets.AmazingListView;
import com.elrelia.central.ui.widgets.GpsPointItemizedOverlay;
import com.elrelia.central.ui.widgets.GpsPointOverlayItem;
import com.elrelia.central.ui.widgets.MapViewModeButton;
import com.elrelia.central.ui.widgets.MapViewModeButton.OnMapViewModeChangedListener;
import com.elrelia.central.ui.widgets.TripPanelSlidingDrawer;
import com.elrelia.central.ui.widgets.TripRouteLineOverlay;
import com.elrelia.central.ui.widgets.TripsMapView;
import com.elrelia.central.ui.widgets.TripsMapView.OnZoomChangeListener;
import com.elrelia.central.ui.widgets.TripsToggleModeButton;
import com.elrelia.central.ui.widgets.TripsToggleModeButton.OnToggleModeChangedListener;
import com.elrelia.central.ui.widgets.events.EventOverlayItem;
import com.elrelia.central.ui.widgets.events.EventViewPager;
import com.elrelia.central.ui.widgets.events.EventViewPager.OnSwipingUpListener;
import com.elrelia.central.ui.widgets.events.EventsItemizedOverlay;
import com.elrelia.central.util.Logger;
import com.elrelia.central.util.Util;
import com.lanviza.sdk.LanviZa;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One activity serves as listener for the communication layer, the trip gallery and list, the
 * sliding drawer, the map zoom, the event overlay and pager, and both mode buttons, so each of
 * these calls back straight into the methods below.
 */
public class TripsActivity extends MapActivity implements OnCommunicationOperationListener, OnTripSelectedListener, OnEventSelectedListener,
        OnDrawerCloseListener, OnDrawerOpenListener, OnZoomChangeListener, OnSwipingUpListener, OnToggleModeChangedListener,
        OnTripSelectedFromListListener, OnMapViewModeChangedListener, OnEventCategoryIconClickedListener {
    private static final String TAG = "TripsActivity";
    /**
     * Bundle key for the selected trip's id; onCreate reads it with a default of 0 and treats 0 as
     * nothing saved.
     */
    private static final String INSTANCE_STATE_KEY_SELECTED_TRIP_ID = "instance_state_key_selected_trip_id";

    // Views Constants
    public static enum ViewMode implements Serializable {
        /**
         * Serializable because ToggleViewModeButtonReceiver reads the mode back from an Intent
         * extra with getSerializableExtra.
         */
        MAP, LIST
    };

    // Context
    private Context mContext;

    // Managers
    private DataManager mDataManager;

    // Background loaders
    private EventsAddressesLoader mAddressesLoader;

    // Data
    private Driver mDriver;
    /**
     * Read once in onCreate; it decides where mDriver comes from, whether this layout's action bar
     * is used, whether an analytics session is opened, and how the toggle button is shown and
     * hidden.
     */
    private UserRole mUserRole;

    private String mLoadingMessage;
    /**
     * At most one progress dialog is kept: showLoadingDialog dismisses any previous one before
     * creating another, and hideLoadingDialog sets this back to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created lazily the first time list mode is chosen, so it is null until then;
     * cancelLoadingTripsAddresses checks for that.
     */
    private TripsListAdapter mTripsListAdapter;
    /**
     * Only used in privacy mode, where a new adapter is built for each shown trip.
     */
    private TripEventsListAdapter mTripEventsListAdapter;
    /**
     * Holds the driver's trips and the selected one; positions found here by trip id drive every
     * trip selection in this activity.
     */
    private TripsPanelAdapter mTripsPanelAdapter;
    /**
     * Rebuilt for each trip drawn on the map, from the current events overlay; the arrow buttons,
     * the first-event button and the address loader all go through it.
     */
    private EventsPagerAdapter mEventsPagerAdapter;

    /**
     * Set by the first-event button and cleared by the next onEventSelected, which then also
     * resets the map to the configured default zoom level.
     */
    private boolean mIsEventSelectedFromFirstButton = false;

    // Views
    private Gallery mGalleryTrips;
    private EventViewPager mViewPagerEvents;
    private RelativeLayout mTripPanel;
    private LinearLayout mEventPanel;
    private LinearLayout mLayoutMapViewMode;
    private TripPanelSlidingDrawer mTripPanelSlidingDrawer;
    /**
     * The map-mode views are only looked up when privacy mode is off, and mListViewTripEvents only
     * when it is on; the others stay null.
     */
    private TripsMapView mMapView;
    private AmazingListView mListViewTrips;
    private AmazingListView mListViewTripEvents;

    /**
     * Shown or hidden in onEventSelected according to whether the pager has a previous or next
     * event.
     */
    private ImageButton mButtonEventLeft;
    private ImageButton mButtonEventRight;

    private Button mButtonClose;
    private Button mButtonTripFirstEvent;
    private ImageView mImageTripPanelSlidingDrawerHandle;
    private ImageView mImageEventCategoryType;

    private MapViewModeButton mButtonMapViewMode;
    /**
     * Only looked up in setActionBar, which runs for roles other than DRIVER.
     */
    private TripsToggleModeButton mTripsToggleModeButton;

    private TextView mTextEventTitle;

    // Trip panel views
    private TextView mTextTripDate;
    private TextView mTextTripVehicle;
    private TextView mTextTripEventsNumber;
    private TextView mTextTripEventsNumberLabel;
    private TextView mTextTripStartHour;
    private TextView mTextTripStartHourSuffix;
    private TextView mTextTripDuration;
    private TextView mTextTripTopSpeed;
    private TextView mTextTripTopSpeedSuffix;

    // Listeners
    private GestureDetector mEventPanelGestureDetector;
    /**
     * Replaced each time a trip with events is drawn; item positions in it are the positions
     * passed to onEventSelected and scrollToEvent.
     */
    private EventsItemizedOverlay<EventOverlayItem> mEventsItemziedOverlay;
    /**
     * Created empty for each drawn trip; only the zoom callbacks fill and clear it.
     */
    private GpsPointItemizedOverlay<GpsPointOverlayItem> mGpsPointItemizedOverlay;

    // Broadcasts
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Registered in onResume and unregistered in onPause, only for the driver role.
     */
    private ToggleViewModeButtonReceiver mToggleViewModeButtonReceiver;

    /**
     * Loaded once and reused; their listeners make the trips list visible when sliding in starts
     * and GONE when sliding out ends.
     */
    private Animation mListSlideInAnimation;
    private Animation mListSlideOutAnimation;

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// Activity Events /////////////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanviZa.onActivityCreated( this );

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trips);

        // The application context, not this activity, is what the managers, adapters and the
        // gesture listener below receive.
        mContext = getApplicationContext();
        mDataManager = DataManager.getInstance(mContext);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        mUserRole = mDataManager.getUserRole();

        // A DRIVER sees their own trips; manager roles see the driver passed in by the caller as a
        // Serializable extra. Any other role leaves mDriver null.
        if (mUserRole == UserRole.DRIVER) {
            mDriver = mDataManager.getApplicationUserDriver();
        } else if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER) {
            mDriver = (Driver) getIntent().getSerializableExtra("com.elrelia.android.util.data_selected_driver");
        }

        mLoadingMessage = getResources().getString(R.string.dialog_main_loading);

        // Without a driver no control is built, so every view field and adapter stays null.
        if (mDriver != null) {
            initializeUserControls();
        }

        // Handling onCreate after onSaveInstanceState scenario
        if (savedInstanceState != null) {
            // A restored trip id re-selects that trip and returns early, so the ElreLiaActivity id
            // and showAllViews below are not used on this path.
            long tripId = savedInstanceState.getLong(INSTANCE_STATE_KEY_SELECTED_TRIP_ID, 0);

            if (tripId != 0) {
                int position = mTripsPanelAdapter.getItemPositionById(tripId);
                mTripsPanelAdapter.setCurrentSelectedTrip(position);
                return;
            }
        }

        // Handling normal onCreate
        long tripId = ElreLiaActivity.getSelectedTripId();

        Logger.i(TAG, "Creating activity with starting trip: " + Long.toString(tripId));

        // Only a driver with at least one trip gets visible views and a starting selection.
        // showAllViews runs first so the selected trip's views are visible when it is drawn.
        if (mDriver != null && mDriver.getTrips() != null && mDriver.getTrips().size() > 0) {
            showAllViews();

            // An id of 0 means no trip was chosen before, so the last gallery position is
            // selected: with 5 trips, position 4.
            if (tripId == 0) {
                mTripsPanelAdapter.setCurrentSelectedTrip(mTripsPanelAdapter.getCount() - 1);
            } else {
                int position = mTripsPanelAdapter.getItemPositionById(tripId);
                mTripsPanelAdapter.setCurrentSelectedTrip(position);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is saved when no trip is selected, which onCreate then sees as the default 0.
        if (mTripsPanelAdapter != null && mTripsPanelAdapter.getSelectedTrip() != null) {
            Logger.i(TAG, "Saving instance state - last trip selected: "
                    + Long.toString(mTripsPanelAdapter.getSelectedTrip().getId()));
            savedInstanceState.putLong(INSTANCE_STATE_KEY_SELECTED_TRIP_ID, mTripsPanelAdapter.getSelectedTrip().getId());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics sessions are opened only for manager roles, matching the onEndSession call in
        // onStop.
        if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER) {
            FlurryAgent.onStartSession(this, getResources().getString(R.string.application_flurry_analytics_key));
        }

        // Applies the slide-left enter and exit animations to this activity's transition.
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);

        // Clear current action bar text
        mLocalBroadcastManager.sendBroadcast(new Intent(
                "com.elrelia.android.util.application_request_clear_action_bar_text"));

        System.out.println("TripsActivity.onStart()");
    }

    @Override
    protected void onResume() {
        LanviZa.onActivityResumed( this );
        // Paired with hideToggleViewModeButtonInActionBar in onPause, so the toggle button and its
        // receiver exist only while this activity is in the foreground.
        showToggleViewModeButtonInActionBar();
        super.onResume();
    }

    @Override
    protected void onPause() {
        LanviZa.onActivityPaused( this );
        Logger.i(TAG, "onPause()");

        // Stops geocoding before pausing, so no progress update reaches the events pager of a
        // paused screen.
        cancelEventsBackgroundProcesses();
        hideToggleViewModeButtonInActionBar();
        super.onPause();
    }

    @Override
    protected void onStop() {
        LanviZa.onActivityStop( this );
        // The trips list's own address loading is stopped whenever the activity is no longer
        // visible.
        cancelLoadingTripsAddresses();
        super.onStop();

        if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the overlay and the pager, so neither calls back into it
        // after destruction.
        if (mEventsItemziedOverlay != null) {
            mEventsItemziedOverlay.setOnEventSelectedListener(null);
        }

        if (mViewPagerEvents != null) {
            mViewPagerEvents.setOnSwipingUpListener(null);
        }

    	// mDataManager set to null is the sign onSuccess and onFailure check before touching any
    	// view.
    	mDataManager = null;
    	mLocalBroadcastManager = null;
    	
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i(TAG, "onRestart()");

        // Sets again the same two listeners that onDestroy clears; each does nothing while its
        // widget is null.
        if (mEventsItemziedOverlay != null) {
            mEventsItemziedOverlay.setOnEventSelectedListener(this);
        }

        if (mViewPagerEvents != null) {
            mViewPagerEvents.setOnSwipingUpListener(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "onNewIntent()");

        // The id comes from ElreLiaActivity's static state, not from the new intent.
        long tripId = ElreLiaActivity.getSelectedTripId();

        Logger.i(TAG, "resuming activity with starting trip: " + Long.toString(tripId));

        // Ignored when there is no adapter (no driver) or no trips.
        if (mTripsPanelAdapter != null && mTripsPanelAdapter.getCount() > 0) {
            int position = mTripsPanelAdapter.getItemPositionById(tripId);

            // -1 means the id is not among this driver's trips, so the last trip is selected
            // instead: with 3 trips, position 2.
            if (position != -1) {
                mTripsPanelAdapter.setCurrentSelectedTrip(position);
            } else {
                mTripsPanelAdapter.setCurrentSelectedTrip(mTripsPanelAdapter.getCount() - 1);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////// Android Default Events Operations /////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        LanviZa.onBackPressed( this );

        // ElreLiaActivity is notified before the default back handling finishes this activity.
        ElreLiaActivity.backPressed();
        super.onBackPressed();
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// Map Activity Overrides //////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; this activity draws a trip route on its map.
        return true;
    }

    // ////////////////////////////////////////////////////////////////////
    // ///////////////////// Trips View Mode Toggle functions /////////////
    // ////////////////////////////////////////////////////////////////////
    private void showToggleViewModeButtonInActionBar() {
        // make sure that trips toggle view button is displayed in action bar if this is a driver
        if (mUserRole == UserRole.DRIVER && mDriver.getTrips() != null && mDriver.getTrips().size() > 0) {
            // Register receiver for the action bar toggle view mode requests
            mToggleViewModeButtonReceiver = new ToggleViewModeButtonReceiver();
            // The same action string is checked again inside
            // ToggleViewModeButtonReceiver.onReceive.
            IntentFilter intentFilter = new IntentFilter("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode");
            mLocalBroadcastManager.registerReceiver(mToggleViewModeButtonReceiver, intentFilter);

            // Unlock action bar trips toggle view mode button
            Intent showButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_show_trips_toggle_view_mode_button");
            mLocalBroadcastManager.sendBroadcast(showButtonIntent);

            // Update action bar if this is the manager role or the manager and driver role
        } else if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER) {
            // Manager roles use this layout's own toggle button, looked up in setActionBar.
            mTripsToggleModeButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideToggleViewModeButtonInActionBar() {
        // make sure that trips toggle view button is hidden if this is a driver
        if (mUserRole == UserRole.DRIVER) {
            // Lock action bar trips toggle view mode button
            Intent hideButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_hide_trips_toggle_view_mode_button");
            // The host is asked to hide the button before the receiver stops listening for its
            // requests.
            mLocalBroadcastManager.sendBroadcast(hideButtonIntent);

            // Unregister receiver
            mLocalBroadcastManager.unregisterReceiver(mToggleViewModeButtonReceiver);

            // Update action bar if this is the manager role or the manager and driver role
        } else if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER) {
            mTripsToggleModeButton.setVisibility(View.GONE);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////////// Loading Trip ////////////////////////
    // ////////////////////////////////////////////////////////////////////
    private void loadTrip(Trip trip) {
        // DataManager.getTrips takes a list, so the single trip is wrapped; the loaded trip comes
        // back as element 0 of the response in onSuccess.
        ArrayList<Trip> trips = new ArrayList<Trip>();
        trips.add(trip);

        // This activity is the communication listener, so onStart, onSuccess or onFailure follow
        // with the trips operation id.
        mDataManager.getTrips(trips, this);
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////// Controls Initialization ///////////////////
    // ////////////////////////////////////////////////////////////////////
    private void initializeUserControls() {
        // The driver role has no action bar in this layout; its toggle is driven by local
        // broadcasts instead.
        if (mDataManager.getUserRole() != UserRole.DRIVER) {
            setActionBar();
        }

        // Privacy mode builds only the events list; otherwise the trip panel, map and event panel
        // are built. The trips list is built in both cases.
        if (mDataManager.isPrivacyMode()) {
            initializeEventsListModeUserControls();
        } else {
            initializeMapModeTripsUserControls();
            initializeMapModeEventsUserControls();
        }

        // The gallery and its adapter come last, after the controls that a trip selection fills.
        initializeListModeUserControls();

        mGalleryTrips = (Gallery) findViewById(R.id.trips_trips_gallery_panel);
        // The adapter shares the driver's own trip list and is given this activity as its
        // listener.
        mTripsPanelAdapter = new TripsPanelAdapter(mContext, mGalleryTrips, mDriver.getTrips(), this);

        mGalleryTrips.setAdapter(mTripsPanelAdapter);
    }

    private void initializeMapModeTripsUserControls() {
        mTripPanelSlidingDrawer = (TripPanelSlidingDrawer) findViewById(R.id.trips_trip_panel_drawer);
        mTripPanel = (RelativeLayout) findViewById(R.id.trips_trip_panel);

        // Initialize sliding drawer listeners
        mTripPanelSlidingDrawer.setOnDrawerOpenListener(this);
        mTripPanelSlidingDrawer.setOnDrawerCloseListener(this);

        mImageTripPanelSlidingDrawerHandle = (ImageView) mTripPanelSlidingDrawer
                .findViewById(R.id.trips_trip_panel_handle_arrow);
        mTextTripDate = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_date);
        mTextTripVehicle = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_vehicle);
        mTextTripEventsNumber = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_event_number);
        mTextTripEventsNumberLabel = (TextView) mTripPanel
                .findViewById(R.id.trips_trip_additional_data_event_number_label);
        mTextTripStartHour = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_text_start);
        mTextTripStartHourSuffix = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_text_start_suffix);
        mTextTripDuration = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_text_duration);
        mTextTripTopSpeed = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_text_top_speed);
        mTextTripTopSpeedSuffix = (TextView) mTripPanel.findViewById(R.id.trips_trip_additional_data_text_top_speed_suffix);
        mButtonTripFirstEvent = (Button) mTripPanel.findViewById(R.id.trips_trip_additional_data_button_first_event);

        mMapView = (TripsMapView) findViewById(R.id.trips_mapview);
        mLayoutMapViewMode = (LinearLayout) findViewById(R.id.trips_controller_mapview_mode);
        mButtonMapViewMode = (MapViewModeButton) findViewById(R.id.trips_controller_mapview_mode_button);

        // A clickable view consumes the touches it receives, so taps on the mode strip stay there.
        mLayoutMapViewMode.setClickable(true);

        mButtonMapViewMode.setOnMapViewModeChangedListener(this);

        // Map mode
        if (mDataManager.isSatelliteEnabledInTrips()) {
            mMapView.setSatellite(true);
            mButtonMapViewMode.setFakeMode(MapViewModeButton.Mode.SATELLITE);
        } else {
            mMapView.setSatellite(false);
            mButtonMapViewMode.setFakeMode(MapViewModeButton.Mode.REGULAR);
        }
    }

    private void initializeMapModeEventsUserControls() {
        // Feeds EventPanelSwipeToCloseListener; the event panel's touch listener set in
        // onEventSelected passes every touch to it.
        mEventPanelGestureDetector = new GestureDetector(new EventPanelSwipeToCloseListener(mContext));

        mEventPanel = (LinearLayout) findViewById(R.id.trips_event_panel_holder);
        mImageEventCategoryType = (ImageView) mEventPanel.findViewById(R.id.trips_event_panel_category_type);
        mTextEventTitle = (TextView) mEventPanel.findViewById(R.id.trips_event_panel_title);
        mViewPagerEvents = (EventViewPager) mEventPanel.findViewById(R.id.widget_trips_event_panel_view_pager);
        mButtonClose = (Button) mEventPanel.findViewById(R.id.trips_event_panel_close);
        mButtonEventLeft = (ImageButton) mEventPanel.findViewById(R.id.trips_event_panel_arrow_left);
        mButtonEventRight = (ImageButton) mEventPanel.findViewById(R.id.trips_event_panel_arrow_right);

        mButtonEventLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows guard against a missing or empty pager adapter and only move when a
                // neighbouring event exists.
                if (mEventsPagerAdapter != null && mEventsPagerAdapter.getCount() > 0
                        && mEventsPagerAdapter.hasPreviousEvent()) {
                    mEventsPagerAdapter.previousEvent();
                }
            }
        });

        mButtonEventRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventsPagerAdapter != null && mEventsPagerAdapter.getCount() > 0
                        && mEventsPagerAdapter.hasNextEvent()) {
                    mEventsPagerAdapter.nextEvent();
                }
            }
        });

        // Closing only hides the panel and makes it unclickable; the same pair of calls closes it
        // from the drawer, the swipe and onSwipingUp.
        mButtonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventPanel.setVisibility(View.INVISIBLE);
                mEventPanel.setClickable(false);
            }
        });
    }

    private void initializeListModeUserControls() {
        mListViewTrips = (AmazingListView) findViewById(R.id.trips_list_trips);

        // The list slides in from one side and out to the other; the listeners set its visibility
        // at the start and end of each slide.
        mListSlideInAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_left_enter);
        mListSlideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_right_exit);

        mListSlideInAnimation.setAnimationListener(new ListSlideInAnimationListener());
        mListSlideOutAnimation.setAnimationListener(new ListSlideOutAnimationListener());
    }

    private void initializeEventsListModeUserControls() {
        mListViewTripEvents = (AmazingListView) findViewById(R.id.trips_list_trip_events);
    }

    /**
     * Shows this layout's action bar with its logo, hides and empties its text, and wires the
     * toggle button to this activity.
     */
    private void setActionBar() {
        LinearLayout actionBar = (LinearLayout) findViewById(R.id.trips_holder_actionbar);
        actionBar.setVisibility(View.VISIBLE);

        ImageView imageActionBarLogo = (ImageView) actionBar.findViewById(R.id.application_action_bar_logo);
        TextView textActionBarText = (TextView) actionBar.findViewById(R.id.application_action_bar_text);

        mTripsToggleModeButton = (TripsToggleModeButton) actionBar
                .findViewById(R.id.application_action_bar_button_toggle_mode);
        mTripsToggleModeButton.setOnToggleModeChangedListener(this);

        imageActionBarLogo.setVisibility(View.VISIBLE);
        textActionBarText.setVisibility(View.GONE);
        textActionBarText.setText("");
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////////////// Show Trips ////////////////////////
    // ////////////////////////////////////////////////////////////////////
    private void populateTripViewsWithData(Trip trip) {
        // Pattern gives two-digit day, two-digit month and four-digit year separated by dots.
        String tripDate = DateFormat.format("dd.MM.yyyy", trip.getStartTime()).toString();
        mTextTripDate.setText(tripDate);
        mTextTripVehicle.setText(trip.getVehicle());

        // Events
        mTextTripEventsNumber.setVisibility(View.VISIBLE);
        mTextTripEventsNumberLabel.setVisibility(View.VISIBLE);
        if (trip.getEvents() != null && trip.getEvents().size() > 0) {
            Resources resources = getResources();
            // Only events that are not ending events are counted: more than 1 shows the count with
            // the plural label, exactly 1 the singular label, both coloured by the trip's safety
            // level.
            int numberOfNotEndingEvents = trip.getNumberOfNotEndingEvents();

            if (numberOfNotEndingEvents > 1) {
                mTextTripEventsNumber.setText(Integer.toString(numberOfNotEndingEvents));
                mTextTripEventsNumber.setTextColor(resources.getColor(trip.getSafetyLevel().getTripColor()));
                mTextTripEventsNumberLabel.setTextColor(resources.getColor(trip.getSafetyLevel().getTripColor()));
                mTextTripEventsNumberLabel.setText(R.string.trips_trip_additional_data_events_label_events);
            } else if (numberOfNotEndingEvents == 1) {
                mTextTripEventsNumber.setText(Integer.toString(numberOfNotEndingEvents));
                mTextTripEventsNumber.setTextColor(resources.getColor(trip.getSafetyLevel().getTripColor()));
                mTextTripEventsNumberLabel.setTextColor(resources.getColor(trip.getSafetyLevel().getTripColor()));
                mTextTripEventsNumberLabel.setText(R.string.trips_trip_additional_data_events_label_event);
            } else {
                // Events that are all ending events count as none: the number is blanked and the
                // label shows no events in the GREY colour.
                mTextTripEventsNumber.setText("");
                mTextTripEventsNumberLabel.setTextColor(resources.getColor(SafetyLevel.GREY.getTripColor()));
                mTextTripEventsNumberLabel.setText(R.string.trips_trip_additional_data_events_label_no_events);
            }
        } else {
            mTextTripEventsNumber.setText("");
            mTextTripEventsNumberLabel.setTextColor(getResources().getColor(SafetyLevel.GREY.getTripColor()));
            mTextTripEventsNumberLabel.setText(R.string.trips_trip_additional_data_events_label_no_events);
        }

        // Starting Hour
        String startingHour = DateFormat.format("hh:mmaa", trip.getStartTime())
                .toString();
        // "hh:mmaa" is a 12-hour time followed by the AM/PM marker, and the last two characters
        // are split off as the suffix: 14:05 formats as "02:05PM", shown as "02:05" and "PM".
        String startingHourValue = startingHour.substring(0, startingHour.length() - 2);
        String startingHourSuffix = startingHour.substring(startingHour.length() - 2, startingHour.length());
        mTextTripStartHour.setText(startingHourValue);
        mTextTripStartHourSuffix.setText(startingHourSuffix);

        // Duration time
        long durationTime = trip.getEndTime().getTime() - trip.getStartTime().getTime();
        mTextTripDuration.setText(Util.getTimeDurationHoursMinutesAsString(durationTime));

        // Top Speed
        LinearLayout layoutTopSpeed = (LinearLayout) mTripPanel.findViewById(R.id.trips_trip_additional_data_container_top_speed);
        // A top speed of 0 or less hides the whole top-speed row and blanks its texts.
        if (trip.getTopSpeed() > 0) {
            String speedMeasurement = mDataManager.getUserMeasurementUnit().getSpeed();
            layoutTopSpeed.setVisibility(View.VISIBLE);

            int topSpeed = trip.getTopSpeed();

            // Check if user configured miles unit and convert km to miles
            if (mDataManager.getUserMeasurementUnit() == MeasurementUnit.MILE) {
                // The stored speed is converted only when the user's unit is MILE; the suffix
                // comes from the same unit.
                topSpeed = MeasurementUnit.convertToMilesPerHours(topSpeed);
            }

            mTextTripTopSpeed.setText(Integer.toString(topSpeed));
            mTextTripTopSpeedSuffix.setText(speedMeasurement);
        } else {
            mTextTripTopSpeed.setText("");
            mTextTripTopSpeedSuffix.setText("");
            layoutTopSpeed.setVisibility(View.GONE);
        }

        // Redraws the drawer after its texts and visibilities changed.
        mTripPanelSlidingDrawer.invalidate();
    }

    /**
     * Privacy mode has no map views, so only the gallery and the events list are shown there.
     */
    private void showAllViews() {
        if (mDataManager.isPrivacyMode()) {
            mGalleryTrips.setVisibility(View.VISIBLE);
            mListViewTripEvents.setVisibility(View.VISIBLE);
        } else {
            mGalleryTrips.setVisibility(View.VISIBLE);
            mLayoutMapViewMode.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.VISIBLE);
            mTripPanelSlidingDrawer.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllViews() {
        mGalleryTrips.setVisibility(View.INVISIBLE);
        mLayoutMapViewMode.setVisibility(View.INVISIBLE);
        mMapView.setVisibility(View.INVISIBLE);
        mTripPanelSlidingDrawer.setVisibility(View.INVISIBLE);
        mListViewTripEvents.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses the events list or the map view of a trip by the current privacy mode.
     */
    private void showTrip(Trip trip) {
        if (mDataManager.isPrivacyMode()) {
            showTripPrivacyMode(trip);
        } else {
            showTripNonPrivacyMode(trip);
        }
    }

    private void showTripNonPrivacyMode(Trip trip) {
        List<GpsPoint> gpsPoints = trip.getGpsPoints();
        List<Event> events = trip.getEvents();

        // The start and end positions are appended to the trip's own list and then sorted, so the
        // route line starts and ends at them. The list is changed in place, so showing the same Trip
        // object again finds them there already.
        if (gpsPoints != null) {
            if (trip.getStartPosition() != null && !gpsPoints.contains(trip.getStartPosition())) {
                gpsPoints.add(trip.getStartPosition());
            }

            if (trip.getEndPosition() != null && !gpsPoints.contains(trip.getEndPosition())) {
                gpsPoints.add(trip.getEndPosition());
            }

            // Points are sorted by their own natural ordering after the start and end positions
            // are added.
            Collections.sort(gpsPoints);
        }

        // Events are sorted in place on the trip, and the overlay, pager and address loader all
        // use this sorted order.
        if (events != null && events.size() > 0) {
            Collections.sort(events);
        }

        // Populate the trip panel
        populateTripViewsWithData(trip);

        // The events overlay is created inside drawTripPointsOnMap, so it must run before
        // populateTripEventsPanel, which builds the pager from that overlay.
        drawTripPointsOnMap(gpsPoints, events);
        populateTripEventsPanel();

        // Load events addresses in a background process
        mAddressesLoader = new EventsAddressesLoader();
        // A new loader per shown trip; onTripSelected cancels the previous one before a trip
        // changes.
        mAddressesLoader.execute(events);
    }

    private void showTripPrivacyMode(Trip trip) {
        // A new adapter and pinned header are built for each trip shown in privacy mode.
        mTripEventsListAdapter = new TripEventsListAdapter(mContext, mListViewTripEvents, trip);
        mListViewTripEvents.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.widget_list_item_trip_events_header, mListViewTripEvents, false));
        mListViewTripEvents.setAdapter(mTripEventsListAdapter);
    }

    private void cancelEventsBackgroundProcesses() {
        // Only a pending or running task is cancelled; cancel(true) also interrupts its thread.
        if (mAddressesLoader != null
                && (mAddressesLoader.getStatus() == Status.RUNNING || mAddressesLoader.getStatus() == Status.PENDING)) {
            mAddressesLoader.cancel(true);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////////////// Trips Listeners ///////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onTripSelectedFromList(Trip trip) {
        // Sets the toggle to LIST without firing its listeners; for drivers the toggle lives in
        // the host's action bar and is reached by a broadcast.
        if (mUserRole == UserRole.DRIVER) {
            Intent setNewModeIntent = new Intent("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode_without_invokeing_listeners");
            setNewModeIntent.putExtra("com.elrelia.android.util.data_selected_trip_view_mode", TripsToggleModeButton.Mode.LIST);
            mLocalBroadcastManager.sendBroadcast(setNewModeIntent);
        } else {
            mTripsToggleModeButton.setModeWithoutInvokingListeners(TripsToggleModeButton.Mode.LIST);
        }

        // Slides the trips list out; its end listener sets the list to GONE.
        mListViewTrips.startAnimation(mListSlideOutAnimation);

        // Selection goes through the gallery adapter by id, as every other selection path in this
        // activity does.
        int position = mTripsPanelAdapter.getItemPositionById(trip.getId());
        mTripsPanelAdapter.setCurrentSelectedTrip(position);
    }

    @Override
    public void onTripSelected(Trip trip) {
        Logger.i(TAG, "Trip selected: " + Long.toString(trip.getId()) + " SafetyLevel: "
                + Integer.toString(trip.getSafetyLevel().getCode()));

        // Stops geocoding the previous trip's events before switching trips.
        cancelEventsBackgroundProcesses();
        // Stored statically so onNewIntent and a later onCreate can find the same trip.
        ElreLiaActivity.setSelectedTripId(trip.getId());

        // Check if the trips data is loaded
        if (!trip.isTripFullyLoaded()) {
            Logger.i(TAG, "Trip: " + Long.toString(trip.getId())
                    + " doesn't contain events and gps point, calling Trips service.");
            // The views are not touched here; onSuccess shows the trip once it is loaded.
            loadTrip(trip);

            // The trip's data is loaded update views with trip data
        } else {
            showAllViews();
            showTrip(trip);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////// Implemented Communication Callbacks /////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onStart(int operationId) {
        // Only the trips operation shows the loading dialog; onSuccess and onFailure hide it for
        // the same id.
        if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TRIPS) {
            showLoadingDialog();
        }
    }

    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        // A reply that arrives after onDestroy has no screen left to update.
        if (mDataManager == null) {
            return;
        }

        if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TRIPS) {
            hideLoadingDialog();

            // The response maps a key to a list of trips; element 0 is the single trip requested
            // by loadTrip.
            Trip trip = ((ArrayList<Trip>) responseObjects.get(TripsOperation.OPERATION_RESPONSE_DATA_KEY_TRIPS)).get(0);

            Logger.i(TAG, "Trip: " + Long.toString(trip.getId()) + " events number: "
                    + Integer.toString(trip.getEvents().size()));

            showAllViews();
            showTrip(trip);
        }
    }

    @Override
    public void onFailure(int operationId, ErrorType errorType, String message) {
        if (mDataManager == null) {
            return;
        }

        if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TRIPS) {
            hideLoadingDialog();

            // Only server application errors and lost connectivity show an error; for any other
            // error type the dialog is just hidden. A driver's error dialog is shown by the host
            // through a broadcast, other roles get a local dialog that finishes this activity.
            if (errorType == ErrorType.INTERNAL_SERVER_APPLICATION_ERROR || errorType == ErrorType.NO_CONNECTIVITY) {
                if (mDataManager.getUserRole() == UserRole.DRIVER) {
                    Intent intent = new Intent("com.elrelia.android.util.application_request_show_no_connectivity_error_dialog");
                    mLocalBroadcastManager.sendBroadcast(intent);
                } else {
                    showNoConnectivityErrorDialog();
                }
            }
        }

        // Operation 1 is the automatic login after an expired token, which failed: the user logs in
        // again.
        if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
            Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");

            // A driver's host handles the relogin; other roles return the relogin intent to the
            // caller as a cancelled result and finish.
            if (mDataManager.getUserRole() == UserRole.DRIVER) {
                mLocalBroadcastManager.sendBroadcast(reloginIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, reloginIntent);
                finish();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////////// Sliding Draw Listeners ////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onDrawerOpened() {
        // While the drawer is open the panel acts as a tap-to-close area: any ACTION_DOWN on it
        // closes the drawer and is consumed, other touch actions are not.
        mTripPanel.setClickable(true);
        mTripPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTripPanelSlidingDrawer.animateClose();
                    return true;
                }

                return false;
            }
        });

        // In case the events pane is visible, close it
        mEventPanel.setVisibility(View.INVISIBLE);
        mEventPanel.setClickable(false);

        // The handle arrow points down while the drawer is open and up while it is closed.
        mImageTripPanelSlidingDrawerHandle.setBackgroundResource(R.drawable.icon_trips_trip_panel_handle_arrow_down);
    }

    @Override
    public void onDrawerClosed() {
        mTripPanel.setClickable(false);

        mImageTripPanelSlidingDrawerHandle.setBackgroundResource(R.drawable.icon_trips_trip_panel_handle_arrow_up);
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////// Trip Event Panle Operations ///////////////
    // ////////////////////////////////////////////////////////////////////
    private void populateTripEventsPanel() {
        // The first-event button is shown only when the events overlay has at least one item;
        // otherwise its listener is removed.
        if (mEventsItemziedOverlay != null && mEventsItemziedOverlay.size() > 0) {
            mViewPagerEvents.setOnSwipingUpListener(this);
            mButtonTripFirstEvent.setVisibility(View.VISIBLE);
            mButtonTripFirstEvent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElreLiaActivity.setIsAnyTripSelected(true);

                    // Mark the selection so the event selection sets the default zoom level
                    mIsEventSelectedFromFirstButton = true;
                    // Selecting page 0 leads to onEventSelected for the first event, which sees
                    // the flag set just above.
                    mEventsPagerAdapter.setEventPageSelected(0);
                    mTripPanelSlidingDrawer.close();
                }
            });
        } else {
            mButtonTripFirstEvent.setVisibility(View.INVISIBLE);
            mButtonTripFirstEvent.setOnClickListener(null);
        }

        // Rebuilt for every trip drawn on the map; for a trip with no events the overlay passed is
        // the previous one that drawEventsOnMap emptied, or null if no trip had events yet.
        mEventsPagerAdapter = new EventsPagerAdapter(mContext, mViewPagerEvents, mEventsItemziedOverlay, this);
        mEventsPagerAdapter.setOnEventCategoryIconClickedListener(this);
        mViewPagerEvents.setAdapter(mEventsPagerAdapter);
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////// Map Draw Route Operations /////////////////
    // ////////////////////////////////////////////////////////////////////
    private void drawTripPointsOnMap(List<GpsPoint> gpsPoints, List<Event> events) {
        // The map's overlay list is changed in place, so clearing it removes the previous trip's
        // route, points and events together.
        List<Overlay> mapOverlays = mMapView.getOverlays();

        // Remove old overlays - initialize map overlays
        if (!mapOverlays.isEmpty()) {
            mapOverlays.clear();
            mMapView.invalidate();
        }

        // Overlays are added in this order: route segments, the GPS point overlay, then the events
        // overlay.
        drawTripRoute(mapOverlays, gpsPoints);
        Drawable marker = getResources().getDrawable(R.drawable.icon_trips_gpspoint);
        // Starts empty; onCloseZoom and onMiddleZoom fill it for the selected trip.
        mGpsPointItemizedOverlay = new GpsPointItemizedOverlay<GpsPointOverlayItem>(marker);
        mapOverlays.add(mGpsPointItemizedOverlay);
        drawEventsOnMap(mapOverlays, events);
        zoomToRoute(gpsPoints);
        // Set only after the first trip is drawn, so the zoom callbacks always find a GPS point
        // overlay.
        mMapView.setOnZoomChangeListener(this);
    }

    private void drawTripRoute(List<Overlay> mapOverlays, List<GpsPoint> gpsPoints) {
        // A route needs at least two points and gets one line overlay per consecutive pair: 5
        // points give 4 segments.
        if (gpsPoints != null && gpsPoints.size() >= 2) {
            TripRouteLineOverlay tripRouteLineOverlay;
            GeoPoint source;
            GeoPoint destination;
            int size = gpsPoints.size() - 1;

            for (int i = 0; i < size; i++) {
                source = GpsPoint.toGeoPoint(gpsPoints.get(i));
                destination = GpsPoint.toGeoPoint(gpsPoints.get(i + 1));
                tripRouteLineOverlay = new TripRouteLineOverlay(source, destination);
                mapOverlays.add(tripRouteLineOverlay);
            }
        }
    }

    private void drawEventsOnMap(List<Overlay> mapOverlays, List<Event> events) {
        mEventPanel.setVisibility(View.INVISIBLE);
        mEventPanel.setClickable(false);

        // The previous events overlay is emptied and detached from this listener before a new one
        // is created, so a stale overlay cannot report selections, and a trip with no events shows
        // none of the previous trip's.
        if (mEventsItemziedOverlay != null) {
            mEventsItemziedOverlay.clear();
            mEventsItemziedOverlay.setOnEventSelectedListener(null);
        }

        // Draw events on map
        if (events != null && events.size() > 0) {
            // The overlay's constructor gets a default GENERAL_YELLOW marker; each item then
            // carries its own resized marker.
            Resources resources = getResources();
            Drawable eventMarker;

            // Default event marker
            eventMarker = resources.getDrawable(EventMapMarker.GENERAL_YELLOW.getMarkerImageResource());

            // Create events list overlay
            mEventsItemziedOverlay = new EventsItemizedOverlay<EventOverlayItem>(eventMarker);

            // Create marker and add to overlay list
            for (Event event : events) {
                GpsPoint eventGpsPoint = event.getPoint();

                // Make sure that point is not null
                if (eventGpsPoint != null) {
                    int markerHeight;
                    int markerWidth;

                    // Start and end events use their own icons at the end-point marker size; every
                    // other event uses the marker chosen by EventMapMarker.getEventMapMarker at
                    // the regular marker size.
                    if (event.getEventType() == EventType.TRIP_START || event.getEventType() == EventType.ESTIMATED_TRIP_START) {
                        markerHeight = resources.getDimensionPixelSize(R.dimen.trips_event_marker_end_point_height);
                        markerWidth = resources.getDimensionPixelSize(R.dimen.trips_event_marker_end_point_width);
                        eventMarker = resources.getDrawable(R.drawable.icon_trips_event_marker_start);
                    } else if (event.getEventType() == EventType.TRIP_END || event.getEventType() == EventType.ESTIMATED_TRIP_END) {
                        markerHeight = resources.getDimensionPixelSize(R.dimen.trips_event_marker_end_point_height);
                        markerWidth = resources.getDimensionPixelSize(R.dimen.trips_event_marker_end_point_width);
                        eventMarker = resources.getDrawable(R.drawable.icon_trips_event_marker_end);
                    } else {
                        markerHeight = resources.getDimensionPixelSize(R.dimen.trips_event_marker_height);
                        markerWidth = resources.getDimensionPixelSize(R.dimen.trips_event_marker_width);
                        EventMapMarker eventMapMarker = EventMapMarker.getEventMapMarker(event);
                        eventMarker = resources.getDrawable(eventMapMarker.getMarkerImageResource());
                    }

                    // resizeDrawable casts to BitmapDrawable, so every marker resource here must
                    // be a bitmap.
                    eventMarker = resizeDrawable(eventMarker, markerWidth, markerHeight);
                    eventMarker.setBounds(0, 0, markerWidth, markerHeight);

                    // GeoPoint takes microdegrees: a latitude of 32.0853 becomes 32085300.
                    GeoPoint geoPoint = new GeoPoint((int) (eventGpsPoint.getLatitude() * 1E6), (int) (eventGpsPoint
                            .getLongitude() * 1E6));

                    // Events without a point get no item, so item positions count only located
                    // events; EventsAddressesLoader counts its pager index the same way.
                    mEventsItemziedOverlay.addOverlay(new EventOverlayItem(geoPoint, event, eventMarker));
                }
            }

            // The events overlay is added to the map only when the trip has events.
            mapOverlays.add(mEventsItemziedOverlay);
            mEventsItemziedOverlay.update();
        }
    }

    /**
     * Scales the drawable's bitmap to the given pixel size with filtering and wraps it in a new
     * BitmapDrawable.
     */
    private Drawable resizeDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    private void zoomToRoute(List<GpsPoint> gpsPoints) {
        if (gpsPoints != null && gpsPoints.size() > 0) {
            // Tracks minimum and maximum latitude and longitude in microdegrees, starting from the
            // first point.
            int minLongitude = (int) (gpsPoints.get(0).getLongitude() * 1E6);
            int maxLongitude = minLongitude;
            int minLatitude = (int) (gpsPoints.get(0).getLatitude() * 1E6);
            int maxLatitude = minLatitude;

            for (int i = 1; i < gpsPoints.size(); i++) {
                int latitude = (int) (gpsPoints.get(i).getLatitude() * 1E6);
                int longitude = (int) (gpsPoints.get(i).getLongitude() * 1E6);

                // Set longitude span
                if (minLongitude > longitude) {
                    minLongitude = longitude;
                } else if (maxLongitude < longitude) {
                    maxLongitude = longitude;
                }

                // Set latitude span
                if (maxLatitude < latitude) {
                    maxLatitude = latitude;
                } else if (minLatitude > latitude) {
                    minLatitude = latitude;
                }
            }

            // Example: latitudes 32,000,000 and 32,100,000 give a span of 100,000 and a centre of
            // 32,050,000.
            int longitudeSpan = Math.abs(maxLongitude - minLongitude);
            int latitudeSpan = Math.abs(maxLatitude - minLatitude);

            int longitudeCenter = minLongitude + longitudeSpan / 2;
            int latitudeCenter = minLatitude + latitudeSpan / 2;

            MapController mapController = mMapView.getController();
            // Doubling the spans makes the view cover twice the route's extent, leaving a margin
            // round it: the example above asks for a latitude span of 200,000.
            mapController.zoomToSpan(latitudeSpan * 2, longitudeSpan * 2);
            mapController.animateTo(new GeoPoint(latitudeCenter, longitudeCenter));
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////// MapView Mode Toggle Callback //////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onMapViewModeChanged(MapViewModeButton.Mode newMode) {
        // The choice is written to DataManager, which initializeMapModeTripsUserControls reads on
        // the next creation.
        if (newMode == MapViewModeButton.Mode.SATELLITE) {
            mMapView.setSatellite(true);
            mDataManager.setSatelliteEnabledInTrips(true);
        } else {
            mMapView.setSatellite(false);
            mDataManager.setSatelliteEnabledInTrips(false);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////////// Events Operations /////////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onEventSelected(int position, Event event) {
        Logger.i(TAG, "Event: " + event.getId() + " " + position + " was selected");

        // Shows the event panel; its touches go to the swipe gesture detector, which can close it
        // by a swipe up.
        mEventPanel.setVisibility(View.VISIBLE);
        mEventPanel.setClickable(true);
        mEventPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mEventPanelGestureDetector.onTouchEvent(event);
            }
        });

        // The trip drawer and the event panel are not left open together: each closes the other.
        if (mTripPanelSlidingDrawer.isOpened()) {
            mTripPanelSlidingDrawer.animateClose();
        }

        EventType eventType = event.getEventType();

        // Start and end events get the fixed start or end icon; any other event uses its
        // category's image.
        if (eventType != EventType.ESTIMATED_TRIP_START && eventType != EventType.TRIP_START) {
            if (eventType != EventType.ESTIMATED_TRIP_END && eventType != EventType.TRIP_END) {
                mImageEventCategoryType.setImageResource(event.getCategory().getImageResource());
            } else {
                mImageEventCategoryType.setImageResource(R.drawable.icon_trips_event_category_type_end_trip);
            }
        } else {
            mImageEventCategoryType.setImageResource(R.drawable.icon_trips_event_category_type_start_trip);
        }

        mTextEventTitle.setText(event.getEventType().getNameResource());

        // The flag is consumed here, so only the first event chosen through the first-event button
        // resets the zoom.
        if (mIsEventSelectedFromFirstButton) {
            mIsEventSelectedFromFirstButton = false;
            mMapView.getController().setZoom(
                    mContext.getResources().getInteger(R.integer.configurations_map_default_zoom_level));
        }

        // Pans the map before the arrow buttons and the pager page are updated.
        scrollToEvent(position, event);

        // Arrow visibility follows the pager adapter, not the position argument.
        if (mEventsPagerAdapter.hasPreviousEvent()) {
            mButtonEventLeft.setVisibility(View.VISIBLE);
        } else {
            mButtonEventLeft.setVisibility(View.INVISIBLE);
        }

        if (mEventsPagerAdapter.hasNextEvent()) {
            mButtonEventRight.setVisibility(View.VISIBLE);
        } else {
            mButtonEventRight.setVisibility(View.INVISIBLE);
        }

        // Moves the pager to the event's page; item positions and pager pages are used as the same
        // index.
        mViewPagerEvents.setCurrentItem(position);
    }

    /**
     * Pans the map so the event's marker sits above the event panel instead of under it.
     */
    private void scrollToEvent(int position, Event event) {
        int mapMiddleY = mMapView.getHeight() / 2;
        int eventPanelHeight = mEventPanel.getHeight();

        Drawable marker = mEventsItemziedOverlay.getItem(position).getMarker(0);
        int markerHeight = marker.getMinimumHeight();
        GeoPoint geoPoint = GpsPoint.toGeoPoint(event.getPoint());
        Projection projection = mMapView.getProjection();

        Point pointOnMap = new Point();
        projection.toPixels(geoPoint, pointOnMap);

        // The target centre is moved below the marker by the space between the map's middle and
        // the panel height, minus the marker height: map height 800, panel 300, marker 40 gives y
        // + 60, so the marker ends 60 pixels above the map's middle.
        pointOnMap.y = pointOnMap.y - markerHeight + (mapMiddleY - eventPanelHeight);

        mMapView.getController().animateTo(projection.fromPixels(pointOnMap.x, pointOnMap.y));
    }

    @Override
    public void onSwipingUp() {
        // Called by the event pager on a swipe up; it hides the panel just as the close button
        // does.
        mEventPanel.setVisibility(View.INVISIBLE);
        mEventPanel.setClickable(false);
    }

    @Override
    public void OnEventCategoryIconClicked(Event event) {
        Logger.i(TAG, "Icon of event: " + event.getId() + " was clicked.");

        GpsPoint location = event.getPoint();
        // Builds a street-view URI from the event's latitude, longitude and heading, each appended
        // as its default string form.
        String streetViewUrl = "google.streetview:cbll=" + location.getLatitude() + "," + location.getLongitude()
                + "&heading=" + location.getHeading();
        Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(streetViewUrl));

        // Open street view only if an application can handle it
        if (isIntentCallable(streetView)) {
            startActivity(streetView);
        }
    }

    /**
     * Checks if a specific intent is callable
     * 
     * @param intent
     *            to check for
     * @return true if the intent is callable otherwise false.
     */
    private boolean isIntentCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
        // startActivity can reach with this intent.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // /////////////////// Toggle View Mode Listeners /////////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onMapModeSelected() {
        // Map mode and trip mode both just slide the trips list out.
        mListViewTrips.startAnimation(mListSlideOutAnimation);
    }

    @Override
    public void onListModeSelected() {
        // The list adapter is built once, on the first switch to list mode, and kept for later
        // switches.
        if (mTripsListAdapter == null) {
            mTripsListAdapter = new TripsListAdapter(mContext, mListViewTrips, mDriver.getTrips());
            mTripsListAdapter.setOnTripSelectedFromListListener(this);

            mListViewTrips.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.widget_list_item_trip_header,
                    mListViewTrips, false));
            mListViewTrips.setAdapter(mTripsListAdapter);

            // Load the trips addresses for the first visible items
            mTripsListAdapter.loadTripsAddressesForFirstVisible();
        }

        // Scroll to position zero
        mListViewTrips.setSelection(0);

        // Perform transition animation for list view
        mListViewTrips.startAnimation(mListSlideInAnimation);
    }

    @Override
    public void onTripModeSelected() {
        // Same slide-out as map mode; the list becomes GONE when it ends.
        mListViewTrips.startAnimation(mListSlideOutAnimation);
    }

    // ////////////////////////////////////////////////////////////////////
    // ///////////////////////////// GPS Points Operations ////////////////
    // ////////////////////////////////////////////////////////////////////
    private void drawGpsPoints() {
        // Uses the selected trip's points and the overlay created by drawTripPointsOnMap; all
        // items share one plain marker.
        Trip trip = mTripsPanelAdapter.getSelectedTrip();
        List<GpsPoint> gpsPoints = trip.getGpsPoints();

        if (gpsPoints != null && gpsPoints.size() > 0) {
            Drawable marker = getResources().getDrawable(R.drawable.icon_trips_gpspoint);

            for (GpsPoint gpsPoint : gpsPoints) {
                // Adds one item per point, so the overlay must be cleared first or points would be
                // doubled.
                mGpsPointItemizedOverlay.addOverlay(new GpsPointOverlayItem(GpsPoint.toGeoPoint(gpsPoint), marker));
            }

            mGpsPointItemizedOverlay.update();
        }
    }

    private void drawGpsPointsWithHeading() {
        Trip trip = mTripsPanelAdapter.getSelectedTrip();
        List<GpsPoint> gpsPoints = trip.getGpsPoints();

        if (gpsPoints != null && gpsPoints.size() > 0) {
            Drawable marker = getResources().getDrawable(R.drawable.icon_trips_gpspoint_heading);

            for (GpsPoint gpsPoint : gpsPoints) {
                // Each point gets its own marker, rotated to that point's heading.
                marker = getGpsPointMarkerWithHeading(gpsPoint);
                mGpsPointItemizedOverlay.addOverlay(new GpsPointOverlayItem(GpsPoint.toGeoPoint(gpsPoint), marker));
            }

            mGpsPointItemizedOverlay.update();
        }
    }

    private void cleanGpsPointsOverlays() {
        // Empties the point overlay before each redraw; does nothing when it is missing or already
        // empty.
        if (mGpsPointItemizedOverlay != null && mGpsPointItemizedOverlay.size() > 0) {
            mGpsPointItemizedOverlay.clear();
        }
    }

    private Drawable getGpsPointMarkerWithHeading(GpsPoint gpsPoint) {
        // Decodes the arrow image for every call, so each point gets a new bitmap.
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_trips_gpspoint_heading);
        // A mutable copy of the same size is drawn on; erasing it to 0 leaves it fully
        // transparent.
        Bitmap bmOverlay = arrowBitmap.copy(Bitmap.Config.ARGB_4444, true);
        bmOverlay.eraseColor(0);

        Canvas canvas = new Canvas(bmOverlay);

        Matrix matrix = new Matrix();
        // Rotates the arrow by the point's heading in degrees about the bitmap's centre; parts
        // that rotate outside the original size are clipped.
        matrix.setRotate(gpsPoint.getHeading(), canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawBitmap(arrowBitmap, matrix, null);

        return new BitmapDrawable(bmOverlay);
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////// MapView Zoom Operations ///////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public void onCloseZoom() {
        // Close zoom shows arrows rotated by heading, middle zoom plain dots, far zoom no points;
        // each step clears the overlay first.
        cleanGpsPointsOverlays();
        drawGpsPointsWithHeading();
    }

    @Override
    public void onMiddleZoom() {
        cleanGpsPointsOverlays();
        drawGpsPoints();
    }

    @Override
    public void onFarZoom() {
        cleanGpsPointsOverlays();
    }

    // ////////////////////////////////////////////////////////////////////
    // ///////////////////////////// Background Jobs //////////////////////
    // ////////////////////////////////////////////////////////////////////
    private void cancelLoadingTripsAddresses() {
        // Only a created list adapter has address loading to cancel.
        if (mTripsListAdapter != null) {
            mTripsListAdapter.cancelLoadingTripsAddresses();
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // /////////////////////////////// Dialogs ////////////////////////////
    // ////////////////////////////////////////////////////////////////////
    private void showLoadingDialog() {
        // Dismissing the old dialog first keeps at most one on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // No dialog is shown once the activity is finishing; the dialog is indeterminate and
        // cannot be cancelled by the user.
        if (!isFinishing()) {
            mProgressDialog = ProgressDialog.show(this, "", mLoadingMessage, true, false);
        }
    }

    private void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNoConnectivityErrorDialog() {
        // Used for roles other than DRIVER; it finishes this activity when the user confirms.
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_main_connectivity_error);

        Button button = (Button) dialog.findViewById(R.id.main_dialog_no_connectivity_error_button_ok);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so it is not left attached to a finishing
                // activity.
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
        LanviZa.onShow( dialog );
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// LanviZa Overrides /////////////////////
    // ////////////////////////////////////////////////////////////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to LanviZa before normal dispatch, whose result is returned
        // unchanged.
        LanviZa.onDispatchTouchEvent( ev );
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isTaskRoot() {
        // The platform answer is used unless LanviZa reports this activity as the root.
        if (LanviZa.isTaskRoot( this )) {
            return true;
        }
        return super.isTaskRoot();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start passes through here, including the street-view intent from
        // OnEventCategoryIconClicked; LanviZa is told first.
        LanviZa.startActivity( this, intent );
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same pattern as startActivity: LanviZa is told, then the platform starts the activity.
        LanviZa.startActivityForResult( this, intent, requestCode );
        super.startActivityForResult(intent, requestCode);
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// Background Processes/////////////////////
    // ////////////////////////////////////////////////////////////////////
    private class EventsAddressesLoader extends AsyncTask<List<Event>, Integer, Void> {
        /**
         * Geocodes, on a background thread, each located event that has no address yet, stores the
         * result on the event, and reports that event's pager index so the visible page can
         * refresh. Cancellation is checked before and after each slow step, so a cancelled task
         * stops at the next check.
         */
        @Override
        protected Void doInBackground(List<Event>... params) {
            // Lowers this worker thread's priority so geocoding competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            List<Event> events = params[0];

            // Check for no events i.e. events is null or zero in size
            if (events == null || events.size() <= 0 || isCancelled()) {
                return null;
            }

            // Uses the device's default locale for the returned address lines.
            Geocoder coder = new Geocoder(TripsActivity.this, Locale.getDefault());
            Address address;
            Event event;
            // Starts at -1 so the first event with a point gets index 0: for events [no point,
            // point, point] the located ones get 0 and 1.
            int pagerIndex = -1;

            for (int i = 0; i < events.size(); i++) {
                // if background process is canceled stop and exit
                if (isCancelled()) {
                    return null;
                }

                event = events.get(i);

                // Only events with a point have a marker and a page, in the same order
                if (event.getPoint() != null) {
                    // The index advances before the skip check below, so events that already have
                    // an address still keep the numbering in step.
                    pagerIndex++;
                }

                // The address is not needed to be loaded
                if (event.getAddress() != null || event.getPoint() == null) {
                    continue;
                }

                // Empty values are kept when the geocoder throws or finds nothing, so every
                // processed event still gets an address object.
                String street = "";
                String city = "";

                // Try to load event's address, if the geocoder fails
                // an empty address is set
                try {
                    // if background process is canceled stop and exit
                    if (isCancelled()) {
                        return null;
                    }

                    List<Address> addresses = coder.getFromLocation(event.getPoint().getLatitude(), event.getPoint()
                            .getLongitude(), 1);

                    // if background process is canceled stop and exit
                    if (isCancelled()) {
                        return null;
                    }

                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                        street = address.getAddressLine(0);
                        city = address.getAddressLine(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // if background process is canceled stop and exit
                if (isCancelled()) {
                    return null;
                }

                // EventAddress is an inner class of Event, so it is created through the event
                // instance; the third value is left empty.
                Event.EventAddress eventAddress = event.new EventAddress(street, city, "");

                event.setAddress(eventAddress);

                // if background process is canceled stop and exit
                if (isCancelled()) {
                    return null;
                }

                // Published only after the address is set on the event; onProgressUpdate then runs
                // on the UI thread.
                publishProgress(pagerIndex);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Refreshes the pager only when the loaded event is the visible page or the next one:
            // with page 2 visible, indexes 2 and 3 trigger a refresh.
            if (!isCancelled()) {
                int currentLoadingEventIndex = values[0];
                int currentVisibleEventIndex = mEventsPagerAdapter.getCurrentEventSelectedIndex();

                // Compared with the pager adapter's current index, which uses the same numbering
                // of located events.
                if (currentLoadingEventIndex == currentVisibleEventIndex
                        || currentLoadingEventIndex == currentVisibleEventIndex + 1) {
                    mEventsPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // //////////////////////////// Local Receivers ///////////////////////
    // ////////////////////////////////////////////////////////////////////
    private class ToggleViewModeButtonReceiver extends BroadcastReceiver {
        /**
         * Turns the action bar's toggle broadcast into the same calls the manager roles' own
         * button makes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode")) {
                // The mode arrives as a ViewMode extra; a missing or other value selects neither
                // mode.
                ViewMode newMode = (ViewMode) intent.getSerializableExtra("com.elrelia.android.util.data_selected_trip_view_mode");

                if (newMode == ViewMode.LIST) {
                    onListModeSelected();
                } else if (newMode == ViewMode.MAP) {
                    onMapModeSelected();
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// Listeners Definitions ///////////////////
    // ////////////////////////////////////////////////////////////////////
    private class EventPanelSwipeToCloseListener extends SimpleOnGestureListener {
        /**
         * All three thresholds come from scaled ViewConfiguration values for the current display.
         */
        private final int swipeMinDistance;
        private final int swipeMaxDistance;
        private final int swipeThresholdVelocity;

        public EventPanelSwipeToCloseListener(Context context) {
            ViewConfiguration vc = ViewConfiguration.get(context);

            // The touch slop is the least upward travel that counts as a swipe.
            swipeMinDistance = vc.getScaledTouchSlop();
            swipeMaxDistance = vc.getScaledMaximumFlingVelocity();
            swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        }

        /**
         * Closes the event panel on an upward fling, then stops routing its touches to this
         * detector.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean retValue = false;

            // Only acts while the panel is visible and when the horizontal travel does not exceed
            // swipeMaxDistance.
            if (mEventPanel.getVisibility() == View.VISIBLE && !(Math.abs(e1.getX() - e2.getX()) > swipeMaxDistance)) {
                // Screen y grows downward, so e1 minus e2 is positive for an upward move: from y
                // 500 to y 420 is 80 pixels up, which must exceed the slop with a vertical speed
                // above the minimum fling velocity.
                if ((e1.getY() - e2.getY()) > swipeMinDistance && Math.abs(velocityY) > swipeThresholdVelocity) {
                    mEventPanel.setVisibility(View.INVISIBLE);
                    mEventPanel.setClickable(false);
                    mEventPanel.setOnTouchListener(null);
                    retValue = true;
                }
            }

            return retValue;
        }
    }

    /**
     * Making the list visible at the start lets the slide-in be seen; the other callbacks do
     * nothing.
     */
    private class ListSlideInAnimationListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            mListViewTrips.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * The list becomes GONE only when the slide-out ends, so it stays visible while it animates.
     */
    private class ListSlideOutAnimationListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mListViewTrips.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
