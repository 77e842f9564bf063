/*
 * An Android screen that lists fleet vehicles. It shows either the recently viewed history, search
 * results from the search bar, or a first-use message. Queries go to DataManager with this
 * activity as the listener, and replies come back through onStart, onSuccess and onFailure, which
 * swap the adapter's list. Street addresses for the listed vehicles are then filled in by a
 * background Geocoder task. mVisibleState records which of the three views is showing, and
 * onRestart, onResume, onSuccess and the search cancel path read it to decide what to redraw.
 * onPause stops the address task and saves the history, which selecting a vehicle changes in
 * place.
 */
package com.elrelia.central.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.RecentlyViewedVehiclesHistory;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.operations.FindVehiclesOperation;
import com.elrelia.central.operations.VehiclesLocationOperation;
import com.elrelia.central.ui.adapters.VehiclesListAdapter;
import com.elrelia.central.ui.widgets.SearchBar;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves three roles: it receives DataManager operation callbacks, vehicle taps from
 * the list adapter, and search bar events. All of them act on the same views and fields.
 */
public class LiveFleetActivity extends Activity implements OnCommunicationOperationListener, VehiclesListAdapter.OnVehicleSelectedListener, SearchBar.OnSearchBarStateChangedListener {
	private final static String TAG = "LiveFleetActivity";

	/**
	 * The application context, not the activity. It is passed to the adapter and used as the map
	 * intent's context.
	 */
	private Context mContext;
	
	private DataManager mDataManager;

	private LocalBroadcastManager mLocalBroadcastManager;

	private InputMethodManager mInputMethodManager;

	private SearchBar mSearchBar;
	
	private LinearLayout mLayoutNoResultsPanel;
	
	private TextView mTextRecentlyViewed;

	private LinearLayout mLayoutInitialMessage;

	private ListView mListVehicles;
	
	private VehiclesListAdapter mVehiclesListAdapter;

	private RecentlyViewedVehiclesHistory mRecentlyViewedVehiclesHistory;
	
	private OrganizationUnitHierarchy mOrganizationUnitHierarchy;

	/**
	 * Points to the most recently started address task. stopLoadingVehiclesAddresses cancels only
	 * the task this field points to.
	 */
	private VehiclessAddressesLoader mVehiclessAddressesLoader;
	
	/**
	 * Null until the first show method runs. onCreate always calls showRecentlyViewedVehicles or
	 * showFirstUseMessage, so it is set once creation completes.
	 */
	private VisibleState mVisibleState;
	
	private enum VisibleState { SEARCH_RESULT, RECENTLY_VIEWED, INITIAL_STATE, EMPTY }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanviZa.onActivityCreated(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_fleet);

		mContext = getApplicationContext();
		
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// DataManager must be assigned before initializeUserControls, which reads configurations
		// and the measurement unit from it.
		mDataManager = DataManager.getInstance(mContext);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		
		initializeUserControls();
		
		// The controls must exist by now, because both show methods change their visibility and
		// the adapter's list.
		mRecentlyViewedVehiclesHistory = mDataManager.getRecentlyViewedVehiclesHistory();
		if (mRecentlyViewedVehiclesHistory.containsVehicles()) {
			showRecentlyViewedVehicles();
		}
		else {
			showFirstUseMessage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		//Start Flurry analytics
		FlurryAgent.onStartSession(this, getResources().getString(R.string.application_flurry_analytics_key));
	}

	@Override
	protected void onResume() {
		LanviZa.onActivityResumed(this);
		super.onResume();

		// Re-read on every resume.
		mOrganizationUnitHierarchy = mDataManager.getOrganizationUnitHierarchy();
		
		// Drivers skip the broadcast, so the action bar text is left as it is for them.
		if (mDataManager.getUserRole() != DataManager.UserRole.DRIVER) {
			// Clear text from the action bar
			Intent intent = new Intent("com.elrelia.android.util.application_request_clear_action_bar_text");
			mLocalBroadcastManager.sendBroadcast(intent);
		}
		
		// Only the history view re-requests vehicle locations. The reply arrives in onSuccess
		// under COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION, which rebuilds the history and the
		// list.
		if (mVisibleState == VisibleState.RECENTLY_VIEWED) {
			// Check if recently viewed vehicles are up to date - maybe some of them have changed status and we need to change our recently viewed icon by it's status
			mRecentlyViewedVehiclesHistory = mDataManager.getRecentlyViewedVehiclesHistory();
			List<Vehicle> vehicles = mRecentlyViewedVehiclesHistory.getVehicles();
			mDataManager.getVehiclesLocation(vehicles, this);
		}
	}

	@Override
	protected void onPause() {
		LanviZa.onActivityPaused(this);
		super.onPause();
		
		// Stop loading vehicles addresses
		stopLoadingVehiclesAddresses();

		// Save recently viewed vehicles history
		if (mRecentlyViewedVehiclesHistory != null) {
			// Persists the in-memory history, including vehicles added by onVehicleSelected since
			// the last save.
			mDataManager.setRecentlyViewedVehiclesHistory(mRecentlyViewedVehiclesHistory);
		}
		
		//Hide soft input keyboard
		mInputMethodManager.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);		
	}

	@Override
	protected void onStop() {
		LanviZa.onActivityStop(this);
		super.onStop();
		
		//Stop Flurry session
		FlurryAgent.onEndSession(LiveFleetActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Clearing mDataManager is the signal onSuccess and onFailure check to ignore replies that
		// arrive after destruction.
		mDataManager = null;
		mLocalBroadcastManager = null;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onStart and onResume. In the history state this redraws from the
		// cached history, and onResume then also requests fresh locations. The search state only
		// re-shows the views, keeping the adapter's last results.
		if (mVisibleState == VisibleState.RECENTLY_VIEWED) {
			// Refresh the list and scroll to its top
			showRecentlyViewedVehicles();
			mListVehicles.setSelectionAfterHeaderView();
		}
		else if (mVisibleState == VisibleState.SEARCH_RESULT) {
			showVehiclesList();
		}
		else if (mVisibleState == VisibleState.INITIAL_STATE) {
			showFirstUseMessage();
		}
	}

	@Override
	public void onVehicleSelected(Vehicle vehicle) {
		//Stop loading addresses for vehicles list
		stopLoadingVehiclesAddresses();
		
		//Save this vehicle to recently viewed vehicles history queue 
		if (mRecentlyViewedVehiclesHistory != null) {
			mRecentlyViewedVehiclesHistory.addVehicle(vehicle);
		}
	
		// True when the tap came from the history list, since the label is shown by
		// showRecentlyViewedVehicles and hidden by showVehiclesList.
		boolean isInitialRefreshRequired = false;
		
		if (mTextRecentlyViewed.getVisibility() == View.VISIBLE) {
			isInitialRefreshRequired = true;
		}
			
		// In privacy mode no map is opened. A tap during search instead leaves search, returning
		// to history or the first-use message, hides the keyboard and clears the bar.
		if (mDataManager.isPrivacyMode() == false) {
			// Show Fleet Live map with the selected vehicle info
			Intent intent = new Intent(mContext, LiveFleetMapActivity.class);
			intent.putExtra(LiveFleetMapActivity.INTENT_DATA_VEHICLE, vehicle);
			intent.putExtra(LiveFleetMapActivity.INTENT_DATA_IS_INITIAL_REFRESH_REQUIRED, isInitialRefreshRequired);
			// The tab shell starts the map for a result, so that the relogin request the map hands
			// back reaches ElreLiaActivity.onActivityResult.
			getParent().startActivityForResult(intent, 0);
		}
		else {
			if (mVisibleState == VisibleState.SEARCH_RESULT) {
				onCancelSearch();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);

				mSearchBar.clear();
			}
		}
	}

	//***************************************************************************************************
	// SearchBar.OnSearchBarStateChangedListener
	//***************************************************************************************************

	@Override
	public void onStartTypingSearchQuery() {
	}

	@Override
	public void onStartSearch(String query) {
		// Cancels any earlier query so only the newest one's reply updates the list. A null or
		// empty query just cancels and hides the spinner.
		mDataManager.cancelFindingVehiclesOperation();
		
		stopLoadingVehiclesAddresses();
		
		//Hide search progress bar
		mSearchBar.hideSearchingProgress();
		
		if ((query != null) && (query.length() > 0)) {
			mDataManager.findVehicles(query, "", true, this);
		}
	}

	@Override
	public void onCancelSearch() {
		//Search mode was ended
		Logger.i(TAG, "onCancelSearch");
	
		//Cancel any pending operation
		mDataManager.cancelFindingVehiclesOperation();
		
		// Empties the search results and switches to history or the first-use message, depending
		// on whether the history has vehicles.
		cancelLastSearchVehicles();
		
		mSearchBar.hideSearchingProgress();
	
		//Hide no search results bar if it was visible in the background
		if (mLayoutNoResultsPanel.getVisibility() == View.VISIBLE) {
			mLayoutNoResultsPanel.setVisibility(View.GONE);
		}
		
		stopLoadingVehiclesAddresses();	
	}

	//***************************************************************************************************
	// OnCommunicationOperationListener interface implementation
	//***************************************************************************************************

	@Override
	public void onStart(int operationId) {
		// This is the operation callback, not the lifecycle onStart(). A search shows the bar's
		// inline spinner. A location request asks the app for a blocking progress dialog, which
		// the finished broadcast in onSuccess or onFailure later closes.
		Logger.i(TAG, "onStart");
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_VEHICLES) {
			mSearchBar.showSearchingProgress();
		}
		else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION) {
			// Send broadcast message to show progress dialog for obligating operation
			Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_started");
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		// A reply that arrives after onDestroy has no screen left to update.
		if (mDataManager == null)
			return;

		// A search reply without the vehicles key only hides the spinner, leaving the view
		// unchanged.
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_VEHICLES) {
			mSearchBar.hideSearchingProgress();
			
			//Display list of vehicles
			if (responseObjects.containsKey(FindVehiclesOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES)) {
				
				// Show the list of the found vehicles
				showVehiclesList();

				List<Vehicle> vehicles = (List<Vehicle>)responseObjects.get(FindVehiclesOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES);
				mVehiclesListAdapter.setVehiclesList(vehicles);
				mVehiclesListAdapter.notifyDataSetChanged();

				// Runs even for an empty list; the task returns at once in that case.
				startLoadingVehiclesAddresses();

				// The count is read after the new list is set, so an empty reply shows the
				// no-results panel.
				if (mVehiclesListAdapter.getCount() == 0) {
					mLayoutNoResultsPanel.setVisibility(View.VISIBLE);
				} else {
					mLayoutNoResultsPanel.setVisibility(View.GONE);
				}
			}
		} 
		else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION) {
			
			// Get vehicles list from the received response data and create the recently viewed vehicles queue
			List<Vehicle> vehicles = (List<Vehicle>)responseObjects.get(VehiclesLocationOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES);
			int maximumQueueSize = mDataManager.getApplicationConfigurations().getLiveFleetMaximumRecentlyViewedHistory();
			// The history is rebuilt from the server's copy of the vehicles, with the capacity
			// taken from the application configuration.
			mRecentlyViewedVehiclesHistory = new RecentlyViewedVehiclesHistory(vehicles, maximumQueueSize);
			
			//Hide no search results bar if it was visible in the background
			if (mLayoutNoResultsPanel.getVisibility() == View.VISIBLE) {
				mLayoutNoResultsPanel.setVisibility(View.GONE);
			}

			
			// The list is redrawn only if history is still showing. If the user has moved on to
			// search, the history is updated silently. An empty reply falls back to the first-use
			// message.
			if (mVisibleState == VisibleState.RECENTLY_VIEWED) {
				if (vehicles.size() == 0) {
					showFirstUseMessage();
				}
				else {	
					// Update the vehicle list and show recently viewed vehicles
					mVehiclesListAdapter.setVehiclesList(vehicles);
					mVehiclesListAdapter.notifyDataSetChanged();

					// Start loading addresses for the vehicle list
					startLoadingVehiclesAddresses();
				}		
			}	

			// Send broadcast message to hide progress dialog for obligating operation
			Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType, String errorMessage) {
		Logger.i(TAG, "onFailure");

		if (mDataManager == null)
			return;

		// A failed search only hides the spinner. Any other failed operation closes the progress
		// dialog. A failed login also asks the app to log in again.
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_VEHICLES) {
			mSearchBar.hideSearchingProgress();
		}
		else {
			// Send broadcast message to hide progress dialog for obligating operation
			Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
			mLocalBroadcastManager.sendBroadcast(intent);
			
			if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
				// Relogin failed - send application relogin request
				Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");
				mLocalBroadcastManager.sendBroadcast(reloginIntent);
			}
		}
	}

	//***************************************************************************************************
	// Private implementation
	//***************************************************************************************************

	private void initializeUserControls(){
		//Get references to the user interface controls
		mSearchBar = (SearchBar)findViewById(R.id.live_fleet_search_bar);
		
		mLayoutNoResultsPanel= (LinearLayout)findViewById(R.id.live_fleet_search_bar_no_results_panel);
		
		mTextRecentlyViewed = (TextView)findViewById(R.id.live_fleet_label_recently_viewed);

		mLayoutInitialMessage = (LinearLayout)findViewById(R.id.live_fleet_holder_initial_state);
		
		mListVehicles = (ListView)findViewById(R.id.live_fleet_list_view_vehicles);
		
		//Initialize Live Fleet screen settings
		mSearchBar.setOnSearchBarStateChangedListener(this);
		
		// Needs mDataManager, which onCreate sets before calling this method.
		Configurations applicationConfigurations = mDataManager.getApplicationConfigurations();
		Resources resources = getResources();
		mSearchBar.setHint(resources.getString(R.string.live_fleet_search_bar_hint));
		mSearchBar.setMiniumumCharactersToSearch(applicationConfigurations.getSearchBarAutoCompleteMinLength());
		
		// Set Live Fleet list view adapter
		mVehiclesListAdapter = new VehiclesListAdapter(mContext, mListVehicles, new ArrayList<Vehicle>(), mDataManager.getUserMeasurementUnit());
		mVehiclesListAdapter.setOnVehicleSelectedListener(this);
		mListVehicles.setAdapter(mVehiclesListAdapter);
	}	

	//Cancel last search result and show recently viewed vehicles list
	private void cancelLastSearchVehicles() {
		// The results are cleared only when search was showing and had rows. The view chosen next
		// depends only on the history.
		if ((mVisibleState == VisibleState.SEARCH_RESULT) && (mVehiclesListAdapter.getCount() > 0)) {
			//Clear vehicles list
			mVehiclesListAdapter.setVehiclesList(new ArrayList<Vehicle>());
			mVehiclesListAdapter.notifyDataSetChanged();
		}
		
		if (mRecentlyViewedVehiclesHistory.containsVehicles()) {
			showRecentlyViewedVehicles();
		}
		else {
			showFirstUseMessage();
		}
	}
	
	/**
	 * This does not hide the no-results panel; callers such as onCancelSearch hide it themselves.
	 */
	private void showRecentlyViewedVehicles() {
		mVisibleState = VisibleState.RECENTLY_VIEWED;
		
		if (mTextRecentlyViewed.getVisibility() != View.VISIBLE) {
			mTextRecentlyViewed.setVisibility(View.VISIBLE);
		}
		if (mListVehicles.getVisibility() != View.VISIBLE) {
			mListVehicles.setVisibility(View.VISIBLE);
		}
		if (mLayoutInitialMessage.getVisibility() == View.VISIBLE) {
			mLayoutInitialMessage.setVisibility(View.GONE);
		}

		// Update the vehicle list and show recenly viewed vehicles
		mVehiclesListAdapter.setVehiclesList(mRecentlyViewedVehiclesHistory.getVehicles());
		mVehiclesListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the message and the list change. The recently viewed label keeps its visibility.
	 */
	private void showFirstUseMessage() {
		mVisibleState = VisibleState.INITIAL_STATE;

		mLayoutInitialMessage.setVisibility(View.VISIBLE);
		mListVehicles.setVisibility(View.GONE);
	}	
	
	/**
	 * Switches only the views and the state. Callers set the adapter's data themselves.
	 */
	private void showVehiclesList() {
		mVisibleState = VisibleState.SEARCH_RESULT;
		
		if (mTextRecentlyViewed.getVisibility() == View.VISIBLE) {
			mTextRecentlyViewed.setVisibility(View.GONE);
		}
		if (mListVehicles.getVisibility() != View.VISIBLE) {
			mListVehicles.setVisibility(View.VISIBLE);
		}
		if (mLayoutInitialMessage.getVisibility() == View.VISIBLE) {
			mLayoutInitialMessage.setVisibility(View.GONE);
		}
	}
	
	private void startLoadingVehiclesAddresses() {
		mVehiclessAddressesLoader = new VehiclessAddressesLoader();
		// Passes the adapter's own list, so the task writes addresses into the same Vehicle
		// objects the rows display.
		mVehiclessAddressesLoader.execute(mVehiclesListAdapter.getVehiclesList());
	}

	private void stopLoadingVehiclesAddresses() {
		// FINISHED tasks and a null field are left alone. cancel(true) may interrupt a blocking
		// geocoder call.
		if ((mVehiclessAddressesLoader != null) && (mVehiclessAddressesLoader.getStatus() == AsyncTask.Status.RUNNING || mVehiclessAddressesLoader.getStatus() == AsyncTask.Status.PENDING)) {
			mVehiclessAddressesLoader.cancel(true);
		}
	}
	
	//***************************************************************************************************
	// AsyncTask class for loading vehicles addresses from Android Geocoder class
	//***************************************************************************************************

	private class VehiclessAddressesLoader extends AsyncTask<List<Vehicle>, Integer, Void>{

		@Override
		protected Void doInBackground(List<Vehicle>... params) {
			List<Address> locationAddresses;

			List<Vehicle> vehiclesList = params[0];
			
			if ((vehiclesList == null) || (vehiclesList.size() == 0 || isCancelled())) {
				return null;
			}
			
			Geocoder geocoder = new Geocoder(LiveFleetActivity.this, Locale.getDefault());
			if (isCancelled())
				return null;

			// Counts every vehicle visited, including skipped ones. For example, if the first two
			// vehicles are skipped, the third publishes 3. onProgressUpdate does not read the
			// value.
			int updateCounter = 0;

			// The many isCancelled checks let a cancel return between blocking geocoder calls, so
			// no address is written after stopLoadingVehiclesAddresses.
			for (Vehicle vehicle : vehiclesList) {
				if (isCancelled())
					return null;

				updateCounter++;

				if (isCancelled())
					return null;

				// Only vehicles with a GPS point and no address are looked up. An empty string
				// marks "resolved to nothing" and is not retried, while null from an IOException
				// is.
				if ((vehicle.getGpsPoint() != null) && (vehicle.getAddress() == null)) {
					// Left null when the geocoder fails, so a later loader run tries this vehicle again.
					String address = null;
					try {
						if (isCancelled())
							return null;

						// Asks for at most one result, and only its first two address lines are
						// used.
						locationAddresses = 
								geocoder.getFromLocation(vehicle.getGpsPoint().getLatitude(), vehicle.getGpsPoint().getLongitude(), 1);

						if (isCancelled())
							return null;

						if (locationAddresses != null && locationAddresses.size() > 0) {
							Logger.i(TAG, "Address - " + locationAddresses.toString());

							Address currentAddress = locationAddresses.get(0);
							StringBuilder addressText = new StringBuilder();
							
							// Both lines present gives "line1 ,line2", for example "Main St 5" and
							// "Springfield" become "Main St 5 ,Springfield". Only one line gives
							// that line. Neither gives an empty string.
							String addressLine1 = currentAddress.getAddressLine(0);
							String addressLine2 = currentAddress.getAddressLine(1);
							
							if (TextUtils.isEmpty(addressLine1) == false) {
								addressText.append(addressLine1);
							}
							if (TextUtils.isEmpty(addressLine2) == false) {
								if (TextUtils.isEmpty(addressLine1) == false) {
									addressText.append(" ,");
								}
								addressText.append(addressLine2);
							}
							address = new String(addressText);
						}
						else {
							//Geocoder could not resolve the address, so the address is set to an empty string
							address = "";
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (isCancelled())
						return null;
					
					//Update vehicle address property
					vehicle.setAddress(address);
					
					if (isCancelled())
						return null;
					
					Logger.i(TAG, "Vehicle: " + Long.toString(vehicle.getId()) + " address was updated: " +  vehicle.getAddress());

					// Sent only after an address was written. onProgressUpdate then runs on the UI
					// thread.
					publishProgress(updateCounter);
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Skips the refresh once cancelled, so a stopped task no longer touches the list.
			if (!isCancelled()) {
				mVehiclesListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//***************************************************************************************************
	// Lanviza SDK method overrides for recording screen 
	//***************************************************************************************************

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Each key event is handed to the SDK before normal dispatch, and the platform's result is
		// returned unchanged.
		LanviZa.onDispatchKeyEvent(ev);
		return super.dispatchKeyEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch events are forwarded the same way as key events.
		LanviZa.onDispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isTaskRoot() {
		// LanviZa may report the activity as the task root; otherwise the platform answer is
		// used.
		if (LanviZa.isTaskRoot(this)) {
			return true;
		}
		return super.isTaskRoot();
	}

	@Override
	public void onBackPressed() {
		// The SDK is notified before the platform handles back.
		LanviZa.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void startActivity(Intent intent) {
		// The SDK is told about the launch before the platform starts the activity.
		LanviZa.startActivity(this, intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The map launch in onVehicleSelected calls the parent activity's method, so it does not
		// pass through this override.
		LanviZa.startActivityForResult(this, intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

}
