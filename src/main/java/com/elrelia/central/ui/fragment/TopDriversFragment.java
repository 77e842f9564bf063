/*
 * Shows a manager the highest- or lowest-scored drivers of the currently selected organization
 * unit, and lets them search drivers by text within that unit. onCreate snapshots the unit and the
 * include-sub-units flag. onResume compares that snapshot with the live hierarchy, drops cached
 * lists when either has changed, and restores whichever panel was visible. Selection-panel and
 * search-bar callbacks start DataManager operations with this fragment as listener; onStart,
 * onSuccess and onFailure then store the returned lists, swap the visible views and send local
 * broadcasts. Driver picks, including a broadcast request for the user's own dashboard, are
 * forwarded to an outer listener.
 */
package com.elrelia.central.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.operations.TopDriversOperation;
import com.elrelia.central.operations.FindDriversOperation;
import com.elrelia.central.ui.adapters.ManagedDriversAdapter;
import com.elrelia.central.ui.listeners.OnBackPressedListener;
import com.elrelia.central.ui.listeners.OnManagedDriverSelectedListener;
import com.elrelia.central.ui.listeners.OnOrganizationUnitChangeButtonClickedListener;
import com.elrelia.central.ui.widgets.SearchBar;
import com.elrelia.central.ui.widgets.TopDriversSelectionPanel;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the listener for its selection panel, search bar, change-OU button, list
 * adapters and DataManager operations, so every callback lands in this class on the fields below.
 */
public class TopDriversFragment extends Fragment implements
	        TopDriversSelectionPanel.OnSelectionPanelStateChangedListener,
	        OnCommunicationOperationListener,
	        OnManagedDriverSelectedListener,
	        SearchBar.OnSearchBarStateChangedListener,
	        View.OnClickListener, OnBackPressedListener {

		private static final String TAG = "TopDriversFragment";
		/**
		 * This field and the next hold the hierarchy values seen at onCreate or at the last reset;
		 * onResume compares against them to decide whether cached lists are stale.
		 */
		private boolean mLastIncludeSubUnits;
	    private SubOrganizationUnit mLastSelectedOrganizationUnit;
		/**
		 * May stay null; a click on the change button is then ignored.
		 */
		private OnOrganizationUnitChangeButtonClickedListener mOnOrganizationUnitChangeButtonClickedListener;
		private OrganizationUnitHierarchy mOrganizationUnitHierarchy;
		private Button mButtonChangeOU;
		private RelativeLayout mLayoutChangeOuPanel;
		private RelativeLayout mLayoutSelectPanel;
		private LinearLayout mLayoutTopDriversPanel;
		private TopDriversSelectionPanel mDriversSelectionPanel;
		private OnManagedDriverSelectedListener mOnManagedDriverSelectedListener;
		private ManagedDriversAdapter mManagedDriversAdapter;
		private DataManager mDataManager;
	    private ListView mListViewSearchResult;
	    private ListView mListViewLowestScored;
	    private RelativeLayout mLayoutNoDriversErrorPanel;
	    private ListView mListViewHighestScored;
	    /**
	     * Null means not fetched yet, which triggers a server request on selection; an empty list
	     * means fetched with no drivers, and the no-drivers error panel is shown instead.
	     */
	    private List<ManagedDriver> mHighestScoredManagedDrivers;
	    private List<ManagedDriver> mLowestScoredManagedDrivers;
	    /**
	     * Set only when a find-drivers operation succeeds and read by showSearchResults.
	     */
	    private List<ManagedDriver> mSearchResoultManagedDrivers;
	    private Context mContext;
		private DataManager.UserRole mUserRole;
		private IntentFilter mShowApplicationUserDashbardIntentFilter;
		private ShowApplicationUserDashbardReceiver mShowApplicationUserDashbardReceiver;
		private LocalBroadcastManager mLocalBroadcastManager;
		private InputMethodManager mInputMethodManager;
		/**
		 * Null means no panel has been chosen yet; setVisiblePanelByCurrentState treats null as
		 * the initial state.
		 */
		private VisibleState mVisibleState;
		/**
		 * Saved in onPause and updated on each selection change; it decides which list
		 * showTopDriversPanel displays and is reapplied to a newly created selection panel.
		 */
		private TopDriversSelectionPanel.State mTopDriversSelectionPanelState;
		
		private enum VisibleState {
			SEARCH_RESULT,
			TOP_DRIVERS
		}
		

		
		private SearchBar mSearchBar;
		private LinearLayout mLayoutNoResultsPanel;
		private TextView mTextOUName;
		private TextView mTextIncludeExcludeSubUnitsLabel;

	    /**
	     * Clears only data, not views: afterwards the next selection change refetches from the
	     * server. The caller must then call setVisiblePanelByCurrentState to refresh the screen.
	     */
	    public void resetFragmentState() {
	    	mVisibleState = null;
	    	mSearchResoultManagedDrivers = null;
	    	mHighestScoredManagedDrivers = null;
	    	mLowestScoredManagedDrivers = null;
	    }
	    
	    public void setOnManagedDriverSelectedListener(OnManagedDriverSelectedListener listener) {
	    	mOnManagedDriverSelectedListener = listener;
	    }
	    
	    public void setOnOrganizationUnitChangeButtonClickedListener(OnOrganizationUnitChangeButtonClickedListener listener) {
	    	mOnOrganizationUnitChangeButtonClickedListener = listener;
	    }
	  
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Logger.i(TAG, "onCreate()");

			// The application context, not the activity, is kept and is used for system services,
			// resources, adapters and the selection panel.
			mContext = getActivity().getApplicationContext();
			mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			mDataManager = DataManager.getInstance(mContext);
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

			mUserRole = mDataManager.getUserRole();
			mShowApplicationUserDashbardReceiver = new ShowApplicationUserDashbardReceiver();
			mShowApplicationUserDashbardIntentFilter = new IntentFilter();
			// The receiver for this filter is registered only while resumed and only for the
			// MANAGER_AND_DRIVER role.
			mShowApplicationUserDashbardIntentFilter.addAction("com.elrelia.android.util.application_request_show_application_user_dashboard");
			mOrganizationUnitHierarchy = mDataManager.getOrganizationUnitHierarchy();
			// Baseline snapshot; without it the first onResume would have nothing to compare
			// against.
			mLastSelectedOrganizationUnit = mOrganizationUnitHierarchy.getSelectedOrganizationUnit();
			mLastIncludeSubUnits = mOrganizationUnitHierarchy.doIncludeSubUnits();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.i(TAG, "onCreateView()");
			
			View rootView = inflater.inflate(R.layout.fragment_top_drivers, container, false);

			// Runs after onCreate, so the data manager and context it uses are already set.
			initializeUserControls(rootView);

			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();

			Logger.i(TAG, "onStart()");
			
			// Make sure any text in the action bar set by other fragments will be cleaned.
			clearActionBar();
		}

		@Override
		public void onResume() {
			LanviZa.onFragmentResumed(this);
			
			super.onResume();
			
			SubOrganizationUnit currentSelectedOrganizationUnit = mOrganizationUnitHierarchy.getSelectedOrganizationUnit();
	    	boolean currentDoIncludeSubUnits = mOrganizationUnitHierarchy.doIncludeSubUnits();
	    	
	    	// A reset happens when a previously remembered unit differs from the current one, or
	    	// when the include flag has flipped. Example: unit A becomes unit B with the flag
	    	// unchanged, so the cache is reset; same unit and same flag just restore the panel. If
	    	// the remembered unit is null, a unit change alone does not reset.
	    	if ((mLastSelectedOrganizationUnit != null && 
	    		!mLastSelectedOrganizationUnit.equals(currentSelectedOrganizationUnit)) ||
		    	mLastIncludeSubUnits != currentDoIncludeSubUnits) {
		    		mLastSelectedOrganizationUnit = currentSelectedOrganizationUnit;
		    		mLastIncludeSubUnits = currentDoIncludeSubUnits;
		    		resetFragmentState();
		    		// After the reset mVisibleState is null, so this call takes the initial branch
		    		// and selects the highest-scores state on the panel.
		    		setVisiblePanelByCurrentState();
		    		
		    	} else {
		    		setVisiblePanelByCurrentState();
		    		
		    	}
	    	
			// Refreshed on every resume, since the unit or flag may have changed while the
			// fragment was paused.
			populateOUPanelUserControls();
			
			// mUserRole is fixed in onCreate, so this registration and the show broadcast are
			// always matched by the unregister and hide broadcast in onPause.
			if (mUserRole == DataManager.UserRole.MANAGER_AND_DRIVER) {
				mLocalBroadcastManager.registerReceiver(mShowApplicationUserDashbardReceiver, mShowApplicationUserDashbardIntentFilter);
				Intent showMyDashButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_show_my_dash_button");
				mLocalBroadcastManager.sendBroadcast(showMyDashButtonIntent);				
			}
			
			// Attached here and detached in onPause, so search callbacks only arrive while the
			// fragment is resumed.
			mSearchBar.setOnSearchBarStateChangedListener(this);
			mSearchBar.requestFocus();
		}

		@Override
		public void onPause() {
			super.onPause();

			if (mUserRole == DataManager.UserRole.MANAGER_AND_DRIVER) {
				mLocalBroadcastManager.unregisterReceiver(mShowApplicationUserDashbardReceiver);
				Intent hideMyDashButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_hide_my_dash_button");
				mLocalBroadcastManager.sendBroadcast(hideMyDashButtonIntent);
			}

			// Hide the soft keyboard immediately.
	    	mInputMethodManager.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
	    	
	    	// Kept so a recreated view can restore the selected list through
	    	// initializeUserControls.
	    	mTopDriversSelectionPanelState = mDriversSelectionPanel.getStateSelected();
	    	
	    	// Stops listening before the listener is cleared on the next line, so no search event
	    	// fires during the pause.
	    	mSearchBar.stopAnySearchListenning();
			mSearchBar.setOnSearchBarStateChangedListener(null);
		}

		@Override
		public void onStop() {
			super.onStop();

			Logger.i(TAG, "onStop()");
		}
		
		@Override
		public void onDestroy() {
			Logger.i(TAG, "onDestroy()");
			
			// The panel exists only if onCreateView ran.
			if (mDriversSelectionPanel != null) {
				mDriversSelectionPanel.setOnSelectionPanelStateChangedListener(null);
			}
			// Nulling mDataManager marks the fragment as destroyed; onStart, onSuccess and
			// onFailure check it and return early.
			mShowApplicationUserDashbardReceiver = null;
			mLocalBroadcastManager = null;
			mDataManager = null;

			super.onDestroy();
		}
			
		@Override
		public void onStartTypingSearchQuery() {
			// Do nothing, since there is no auto complete logic in this fragment.
		}
		
		@Override
		public void onStartSearch(String searchQuery) {
			Logger.i(TAG, "onStartSearch");
			
			// Any running find operation is cancelled and its progress hidden first, so an earlier
			// query does not keep running beside the new one. An empty query only cancels and
			// leaves the visible panel as it is.
			mDataManager.cancelFindingDriversOperation();
			mSearchBar.hideSearchingProgress();
			
			if (!TextUtils.isEmpty(searchQuery)) {
	        	// The unit id is sent as a decimal string, e.g. 42 becomes "42", together with the
	        	// current include-sub-units flag.
	        	long ouId = mOrganizationUnitHierarchy.getSelectedOrganizationUnit().getId();
				mDataManager.findDrivers(searchQuery, Long.toString(ouId), mOrganizationUnitHierarchy.doIncludeSubUnits(), this);
	        }
		}
			
		@Override
		public void onCancelSearch() {
			Logger.i(TAG, "onCancelSearch");
			
			mDataManager.cancelFindingDriversOperation();
			mSearchBar.hideSearchingProgress();
			// Setting the state before switching views means a later onResume also restores the
			// top-drivers panel.
			mVisibleState = VisibleState.TOP_DRIVERS;
			hideSearchResults();
			showTopDriversPanel();
		}
		
		@Override
		public void onClick(View view) {
			// Only the change-OU button registers this fragment as its click listener, but the id
			// is checked anyway.
			if (view.getId() == R.id.change_ou_panel_button_change) {
				if (mOnOrganizationUnitChangeButtonClickedListener != null) {
					mOnOrganizationUnitChangeButtonClickedListener.onOrganizationUnitChangeButtonClicked();
				}
			}
		}

		@Override
		public boolean onBackPressed() {
			// Always returns false; the fragment does no back handling of its own.
			return false;
		}

		private void initializeUserControls(View rootView) {
			mSearchBar = (SearchBar)rootView.findViewById(R.id.top_drivers_search_bar);
			mLayoutNoResultsPanel = (LinearLayout)rootView.findViewById(R.id.top_drivers_search_bar_no_results_panel);
			mLayoutChangeOuPanel = (RelativeLayout)rootView.findViewById(R.id.top_drivers_change_ou_panel);
			mLayoutTopDriversPanel = (LinearLayout)rootView.findViewById(R.id.top_drivers_top_drivers_panel);
			mLayoutSelectPanel = (RelativeLayout)rootView.findViewById(R.id.top_drivers_select_panel);
			mLayoutNoDriversErrorPanel = (RelativeLayout)rootView.findViewById(R.id.top_drivers_panel_no_drivers_found_error);
			mListViewSearchResult = (ListView)rootView.findViewById(R.id.top_drivers_listview_search_result);
			mListViewHighestScored = (ListView)rootView.findViewById(R.id.top_drivers_listview_highest);
			mListViewLowestScored = (ListView)rootView.findViewById(R.id.top_drivers_listview_lowest);
			
			Configurations applicationConfigurations = mDataManager.getApplicationConfigurations();
			Resources resources = mContext.getResources();
			
			mSearchBar.setHint(resources.getString(R.string.top_drivers_search_bar_hint));
			// Minimum query length comes from the application configuration.
			mSearchBar.setMiniumumCharactersToSearch(applicationConfigurations.getSearchBarAutoCompleteMinLength());
			
			// A new panel is built for each created view, with this fragment as its state
			// listener.
			mDriversSelectionPanel = new TopDriversSelectionPanel(mContext, rootView);
			mDriversSelectionPanel.setOnSelectionPanelStateChangedListener(this);
			
			// On the first view creation no state has been saved yet, so nothing is restored.
			if (mTopDriversSelectionPanelState != null) {
				mDriversSelectionPanel.setFakeStateSelected(mTopDriversSelectionPanelState);
			}
			
			mTextOUName = (TextView)rootView.findViewById(R.id.change_ou_panel_text_ou_name);
			mTextIncludeExcludeSubUnitsLabel = (TextView)rootView.findViewById(R.id.change_ou_panel_label_include_exclude_sub_units);
			mButtonChangeOU = (Button)rootView.findViewById(R.id.change_ou_panel_button_change);
			mButtonChangeOU.setOnClickListener(this);
		}
		
		/**
		 * Null selects highest scores as the initial view; TOP_DRIVERS and SEARCH_RESULT each hide
		 * the other view before showing their own.
		 */
		private void setVisiblePanelByCurrentState() {
			if (mVisibleState == null) {
				// Initial state is the 'top drivers' panel.
				mDriversSelectionPanel.setStateSelected(TopDriversSelectionPanel.State.STATE_HIGHEST_SCORES);
				mVisibleState = VisibleState.TOP_DRIVERS;
			
			} else if (mVisibleState == VisibleState.TOP_DRIVERS) {
				hideSearchResults();
				showTopDriversPanel();
				
			} else if (mVisibleState == VisibleState.SEARCH_RESULT) {
				hideTopDriversPanel();
				showSearchResults();
			}
		}

		/**
		 * Called both when the top-drivers panel is shown and when a top-drivers fetch succeeds.
		 */
		private void showTopDriversPanels() {
			mLayoutChangeOuPanel.setVisibility(View.VISIBLE);
			mLayoutSelectPanel.setVisibility(View.VISIBLE);
		}
		
		/**
		 * The receiver of this broadcast does the clearing; the fragment only sends the request.
		 */
		private void clearActionBar() {
			Intent intent = new Intent("com.elrelia.android.util.application_request_clear_action_bar_text");
	        mLocalBroadcastManager.sendBroadcast(intent);
		}
		
		/**
		 * The other list is hidden first so only one score list is ever visible. A new adapter is
		 * built on every call, but it is attached only when the list is non-empty; a null or empty
		 * list shows the no-drivers error panel instead.
		 */
		private void showManagedDriversWithHighestScores() {
			mListViewLowestScored.setVisibility(View.GONE);
			
			mManagedDriversAdapter = new ManagedDriversAdapter(mContext,
			 			mListViewHighestScored,
		 				mHighestScoredManagedDrivers, 
		 				this);
			
			if (mHighestScoredManagedDrivers != null && mHighestScoredManagedDrivers.size() > 0) {
				// Show drivers.
				mLayoutNoDriversErrorPanel.setVisibility(View.GONE);
				mListViewHighestScored.setVisibility(View.VISIBLE);
				mListViewHighestScored.setAdapter(mManagedDriversAdapter);
			} else {
				mLayoutNoDriversErrorPanel.setVisibility(View.VISIBLE);
				mListViewHighestScored.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Mirror of the highest-scores method: hides the highest list, and a null or empty lowest
		 * list shows the error panel.
		 */
		private void showManagedDriversWithLowestScores() {
			mListViewHighestScored.setVisibility(View.GONE);
			
			mManagedDriversAdapter = new ManagedDriversAdapter(mContext,
			 			mListViewLowestScored,
		 				mLowestScoredManagedDrivers, 
		 				this);
			
			if (mLowestScoredManagedDrivers != null && mLowestScoredManagedDrivers.size() > 0) {
				// Show drivers.
				mLayoutNoDriversErrorPanel.setVisibility(View.GONE);
				mListViewLowestScored.setVisibility(View.VISIBLE);
				mListViewLowestScored.setAdapter(mManagedDriversAdapter);
			} else {
				mLayoutNoDriversErrorPanel.setVisibility(View.VISIBLE);
				mListViewLowestScored.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Any saved state other than STATE_HIGHEST_SCORES, including null, takes the lowest-scores
		 * branch.
		 */
		private void showTopDriversPanel() {
			mLayoutTopDriversPanel.setVisibility(View.VISIBLE);
		
			if (mTopDriversSelectionPanelState == TopDriversSelectionPanel.State.STATE_HIGHEST_SCORES) {
				showManagedDriversWithHighestScores();
			} else {
				showManagedDriversWithLowestScores();
			}
			
			showTopDriversPanels();
		}
		
		private void hideTopDriversPanel() {
			mLayoutTopDriversPanel.setVisibility(View.GONE);
		}
		
		/**
		 * size() is read directly, so the search list must already have been stored by a
		 * successful find operation. A result with zero drivers still shows the empty list view
		 * together with the no-results panel.
		 */
		private void showSearchResults() {
			mListViewSearchResult.setVisibility(View.VISIBLE);
			
			mManagedDriversAdapter = new ManagedDriversAdapter(mContext,
		 			mListViewSearchResult,
	 				mSearchResoultManagedDrivers, 
	 				this);
			
			mListViewSearchResult.setAdapter(mManagedDriversAdapter);
			
			if (mSearchResoultManagedDrivers.size() == 0) {
				mLayoutNoResultsPanel.setVisibility(View.VISIBLE);
			} else {
				mLayoutNoResultsPanel.setVisibility(View.GONE);
			}
		}
		
		/**
		 * The no-results panel is hidden too, so it cannot stay on screen over the top-drivers
		 * panel.
		 */
		private void hideSearchResults() {
			mListViewSearchResult.setVisibility(View.GONE);
			
			if (mLayoutNoResultsPanel.getVisibility() == View.VISIBLE) {
				mLayoutNoResultsPanel.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Reads the hierarchy fresh from the data manager rather than using the field cached in
		 * onCreate.
		 */
		private void populateOUPanelUserControls() {
			// Updates the OU related user controls.
	    	OrganizationUnitHierarchy organizationUnitHierarchy = mDataManager.getOrganizationUnitHierarchy();
	    	mTextOUName.setText(organizationUnitHierarchy.getSelectedOrganizationUnit().getName());
	    	
	    	// Verifies if the current hierarchy spreads several levels deep, including sub units.
	    	if (organizationUnitHierarchy.isFertileHierarchy()) {
	    		mButtonChangeOU.setVisibility(View.VISIBLE);
	    		mTextIncludeExcludeSubUnitsLabel.setVisibility(View.VISIBLE);
	    		
	    		// The label text follows the include-sub-units flag, so it stays correct after the
	    		// flag changes while the fragment was away.
	    		if (organizationUnitHierarchy.doIncludeSubUnits()) {
	        		mTextIncludeExcludeSubUnitsLabel.setText(getResources().getString(R.string.change_ou_panel_include_sub_units));
	        	} else {
	        		mTextIncludeExcludeSubUnitsLabel.setText(getResources().getString(R.string.change_ou_panel_exclude_sub_units));
	        	}
	    	} else {
	    		// With a single-level hierarchy there is nothing to change or include, so both
	    		// controls are hidden.
	    		mButtonChangeOU.setVisibility(View.GONE);
	    		mTextIncludeExcludeSubUnitsLabel.setVisibility(View.GONE);
	    	}
	    	
	    }
		
		@Override
		public void onSelectionPanelStateChanged(TopDriversSelectionPanel.State newState) {
			// Stored first so that showTopDriversPanel and onPause see the newest choice, even
			// before a fetch completes.
			mTopDriversSelectionPanelState = newState;
			
			if (newState == TopDriversSelectionPanel.State.STATE_HIGHEST_SCORES) {
				if (mHighestScoredManagedDrivers != null) {
					showManagedDriversWithHighestScores();
					
				} else {
					// Fetch from server.
					long ouId = mOrganizationUnitHierarchy.getSelectedOrganizationUnit().getId();
					// The result arrives later in onSuccess. The boolean picks the list: true asks
					// for highest scores, false for lowest, and 30 is the requested count.
					// Example: switching to lowest for the first time calls getTopDrivers("42",
					// 30, include, false, this).
					mDataManager.getTopDrivers(Long.toString(ouId), 
							30, mOrganizationUnitHierarchy.doIncludeSubUnits(),
							true, this);
				}
				
			} else if (newState == TopDriversSelectionPanel.State.STATE_LOWEST_SCORES) {
				if (mLowestScoredManagedDrivers != null) {
					showManagedDriversWithLowestScores();
					
				} else {
					long ouId = mOrganizationUnitHierarchy.getSelectedOrganizationUnit().getId();
					mDataManager.getTopDrivers(Long.toString(ouId),
							30, mOrganizationUnitHierarchy.doIncludeSubUnits(),
							false, this);
				}
			}
			
		}

		@Override
		public void onStart(int operationId) {
			// onDestroy drops the managers; a request still running then has no lists to report to.
			if (mDataManager == null) {
				return;
			}
			// A top-drivers start sends the obligating-operation-started broadcast; a find start
			// shows the search progress. Other operation ids are ignored.
			if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TOP_DRIVERS) {
				// Notify the activity that an obligating operation has started.
				Logger.i(TAG, "Starts loading top drivers,");
				
				Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_started");
	            mLocalBroadcastManager.sendBroadcast(intent);
	            
			} else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_DRIVERS) {
				mSearchBar.showSearchingProgress();
			}
			
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			if (mDataManager == null) {
				return;
			}
			if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TOP_DRIVERS) {
				// The change-OU and select panels are made visible before either list is filled.
				showTopDriversPanels();
				
				Logger.i(TAG, "Finishes loading top drivers.");
				
				// A response state of 1 means the highest-scores list; any other value is treated
				// as the lowest-scores list.
				if ((Integer)responseObjects.get(TopDriversOperation.OPERATION_RESPONSE_DATA_KEY_STATE) == 1) {
					Logger.i(TAG, "Top drivers with highest scores has been loaded.");
					
					// Get returned object from server.
					mHighestScoredManagedDrivers = (List<ManagedDriver>)responseObjects.get(TopDriversOperation.OPERATION_RESPONSE_DATA_KEY_TOP_DRIVERS);
					showManagedDriversWithHighestScores();
					
				} else {	// Drivers with lowest scores.
					Logger.i(TAG, "Top drivers with lowest scores has been loaded.");
					
					// Get returned object from server.
					mLowestScoredManagedDrivers = (List<ManagedDriver>)responseObjects.get(TopDriversOperation.OPERATION_RESPONSE_DATA_KEY_TOP_DRIVERS);
					showManagedDriversWithLowestScores();
					
				}
				
				// Pairs with the started broadcast sent from onStart for the same operation.
				Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
	            mLocalBroadcastManager.sendBroadcast(intent);
	            
			} else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_DRIVERS) {
				// Switches to the search view even for an empty result, where showSearchResults
				// shows the no-results panel.
				mSearchBar.hideSearchingProgress();
				// Get returned object from server.
				mSearchResoultManagedDrivers = (List<ManagedDriver>)responseObjects.get(FindDriversOperation.OPERATION_RESPONSE_DATA_KEY_FIND_DRIVERS);

				mVisibleState = VisibleState.SEARCH_RESULT;
				hideTopDriversPanel();
				showSearchResults();
			}
			
		}

		@Override
		public void onFailure(int operationId, CommunicationManager.ErrorType errorType, String errorMessage) {
			if (mDataManager == null) {
				return;
			}
			// The finished broadcast is sent for every failure that reaches a live fragment, whatever
			// the operation, including operations whose start was never broadcast from here.
			Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
            mLocalBroadcastManager.sendBroadcast(intent);
			
			// Nothing on screen changes for this failure apart from the finished broadcast above;
			// the reason is only logged.
			if (operationId == DataManager.COMMUNICATION_OPERATION_ID_TOP_DRIVERS) {
				// TODO: open a dialog that explains the reason for this failure.
				Logger.i(TAG, "Failed loading top drivers, error code: " + errorType + " message: " + errorMessage);
				
			} else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_FIND_DRIVERS) {
				mSearchBar.hideSearchingProgress();
				// TODO: open a dialog that explains the reason for this failure.
			} else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
				// Ask the main activity to log in again by broadcasting.
				Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");
	            // A failed login is handed to the receiver of this broadcast rather than handled
	            // here.
	            mLocalBroadcastManager.sendBroadcast(reloginIntent);
	            
			}
			
		}
		
		@Override
		public void onManagedDriverSelected(ManagedDriver managedDriver) {
        	// A null driver stands for the current user's own dashboard; the receiver below passes
        	// null for exactly that case.
        	if (managedDriver != null) {
            	Logger.i(TAG, "Requesting Dashboard for driver " + managedDriver.getId());
            } else {
            	Logger.i(TAG, "Requesting Dashboard for the current user.");
            }
        	
        	// Without an outer listener the selection is only logged.
        	if (mOnManagedDriverSelectedListener != null) {
        		mOnManagedDriverSelectedListener.onManagedDriverSelected(managedDriver);
        	}
        	
		}
		
		/**
		 * Registered only while resumed and only for the MANAGER_AND_DRIVER role. Each matching
		 * broadcast is turned into a null driver selection.
		 */
		private class ShowApplicationUserDashbardReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is compared case-insensitively against the single action in the
				// registered filter.
				if (intent.getAction().equalsIgnoreCase("com.elrelia.android.util.application_request_show_application_user_dashboard")) {
					onManagedDriverSelected(null);
				}
				
			}
			
		}

		
	}
