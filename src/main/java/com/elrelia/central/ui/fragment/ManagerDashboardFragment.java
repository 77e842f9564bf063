/*
 * Shows a manager's dashboard for the organization unit currently selected in the data manager's
 * hierarchy. The unit's Manager data is requested from DataManager with this fragment as the
 * listener, and the result is rendered into an organization-unit header, a safety panel and an
 * idling panel. The safety panel shows a score, category icons, a history graph with date labels
 * and a thermometer pointer; the idling panel shows the same minus the categories. The loaded
 * Manager is handed to the hosting activity in onStop and read back in onStart, so a resume with
 * the same unit and sub-unit flag redraws without a new request. Progress, errors, relogin,
 * action-bar changes and the switch to the user's own dashboard are all requested through local
 * broadcasts.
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
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.data.dao.driver.IdlingRate;
import com.elrelia.central.data.dao.driver.SafetyScore;
import com.elrelia.central.data.dao.manager.IdlingHistoryItem;
import com.elrelia.central.data.dao.manager.IdlingPanel;
import com.elrelia.central.data.dao.manager.Manager;
import com.elrelia.central.data.dao.manager.SafetyCategory;
import com.elrelia.central.data.dao.manager.SafetyHistoryItem;
import com.elrelia.central.data.dao.manager.SafetyPanel;
import com.elrelia.central.data.dao.manager.Threshold;
import com.elrelia.central.data.dao.manager.Threshold.ThresholdColumn;
import com.elrelia.central.operations.ManagerDashboardOperation;
import com.elrelia.central.ui.ManagerDashboardActivity;
import com.elrelia.central.ui.listeners.OnBackPressedListener;
import com.elrelia.central.ui.listeners.OnManagedDriverSelectedListener;
import com.elrelia.central.ui.listeners.OnOrganizationUnitChangeButtonClickedListener;
import com.elrelia.central.ui.widgets.managerdashboard.HistoryGraph;
import com.elrelia.central.ui.widgets.managerdashboard.HistoryItem;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as click handler for the change-unit button, as back-press listener, and as the
 * communication listener passed to DataManager.getManager, so the three operation callbacks below
 * arrive here.
 */
public class ManagerDashboardFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, OnCommunicationOperationListener {
	private static final String TAG = "ManagerDashboardFragment";
	
	/**
	 * Shown as the score text when there is no score, and as the graph label of any GREY history
	 * entry in both panels.
	 */
	public static final String SAFETY_SCORE_NOT_AVAILABLE = "N/A";
	
	/**
	 * Pattern for the history date labels: abbreviated month name, then a two-digit day.
	 */
	private static final String sGraphDatesFormat = "MMM dd";
	
	/**
	 * No fraction digits, so idling history labels are rounded to whole numbers; for example 4.57
	 * becomes "5".
	 */
	private static final DecimalFormat sIdlingRateFormat = new DecimalFormat("###");
	/**
	 * At most two fraction digits and no trailing zeros, so 12.3456 is shown as "12.35" and 7.5 as
	 * "7.5".
	 */
	private static final DecimalFormat sIdlingRateTwoDecimalsFormat = new DecimalFormat("##.##");
	
	public void setOnOrganizationUnitChangeButtonClickedListener(OnOrganizationUnitChangeButtonClickedListener listener) {
		mOnOrganizationUnitChangeButtonClickedListener = listener;
	}
	
	public void setOnManagedDriverSelectedListener(OnManagedDriverSelectedListener listener) {
		mOnManagedDriverSelectedListener = listener;
	}
	
	private OnOrganizationUnitChangeButtonClickedListener mOnOrganizationUnitChangeButtonClickedListener;
	private OnManagedDriverSelectedListener mOnManagedDriverSelectedListener;
	
	/**
	 * Unit and sub-unit flag that mManager was loaded for; onResume compares them with the
	 * hierarchy's current values to decide whether to reload.
	 */
	private SubOrganizationUnit mSelectedOrganizationUnit;
	private boolean mIncludeSubUnits;
	
	/**
	 * This is the application context, used for resources and the singletons; views created at
	 * runtime use getActivity() instead.
	 */
	private Context mContext;
	private Resources mResources;
	private DataManager mDataManager;
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/**
	 * Null until the activity supplies a cached one in onStart or a load succeeds; every populate
	 * and show method dereferences it.
	 */
	private Manager mManager;
		
	/* 
	 * GUI Components 
	 */
	private RelativeLayout mChangeOuPanel;
	private LinearLayout mSafetyPanel;
	private LinearLayout mIdlingPanel;
	
	private TextView mTextOUName;
	private TextView mTextIncludeExcludeSubUnitsLabel;
	private Button mButtonChangeOU;
	
	// General Safety panel
	private TextView mSafetyTextSafetyScore;
	/**
	 * Vertical bar split into three equal columns; adjustedPointerAtThermometer positions the
	 * pointer image inside it.
	 */
	private RelativeLayout mSafetyThermometer;
	private ImageView mSafetyImageThermometerPointer;

	// Safety categories panel
	private ImageView mSafetyImageCategoriesBraking;
	private ImageView mSafetyImageCategoriesAccelerating;
	private ImageView mSafetyImageCategoriesCornering;
	private ImageView mSafetyImageCategoriesLaneHandling;
	private ImageView mSafetyImageCategoriesSpeeding;
	
	private LinearLayout mSafetyCategoriesBraking;
	private LinearLayout mSafetyCategoriesAccelerating;
	private LinearLayout mSafetyCategoriesCornering;
	private LinearLayout mSafetyCategoriesLaneHandling;
	private LinearLayout mSafetyCategoriesSpeeding;
	
	// Safety histroy panel
	private HistoryGraph mSafetyHistoryGraph;
	private LinearLayout mSafetyHistoryDates;
	
	// General Idling panel
	private TextView mIdlingTextIdlingRate;
	private TextView mIdlingTextIdlingRateSuffix;
	private RelativeLayout mIdlingThermometer;
	private ImageView mIdlingImageThermometerPointer;
	
	// Idling histroy panel
	private HistoryGraph mIdlingHistoryGraph;
	private LinearLayout mIdlingHistoryDates;
	
	// Broadcast Receivers
	private ShowApplicationUserDashbardReceiver mShowApplicationUserDashbardReceiver;
		
	// Intent Filters
	private IntentFilter mShowApplicationUserDashbardIntentFilter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The unit and flag are snapshotted here so that the first onResume can detect a change
		// made while the fragment was away.
		super.onCreate(savedInstanceState);
		
		// Initialize application context
		mContext = getActivity().getApplicationContext();
		
		// Initialize resources
		mResources = mContext.getResources();
		
		// Initialize data manager
		mDataManager = DataManager.getInstance(mContext);
		
		// Initialize local broadcast manager
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		
		// Get the selected organization unit
		mSelectedOrganizationUnit = mDataManager.getOrganizationUnitHierarchy().getSelectedOrganizationUnit();
		
		// Get the include sub units property
		mIncludeSubUnits = mDataManager.getOrganizationUnitHierarchy().doIncludeSubUnits();
		
		// Broadcast receivers
		mShowApplicationUserDashbardReceiver = new ShowApplicationUserDashbardReceiver();
		
		// Intent filters
		mShowApplicationUserDashbardIntentFilter = new IntentFilter();
		// The receiver checks for this same action, so this filter is the only path by which it
		// fires.
		mShowApplicationUserDashbardIntentFilter.addAction("com.elrelia.android.util.application_request_show_application_user_dashboard");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.i(TAG, "onCreateView");
        // The views are looked up once per inflation, so every reference is replaced whenever the
        // view is recreated.
        View rootView = inflater.inflate(R.layout.fragment_manager_dashboard, container, false);
        
        initializeUserControls(rootView);
        
        // Panels stay hidden until showRelevantPanels runs with a loaded Manager.
        hideAllPanels();
        
        return rootView;
    }
    
    /**
     * The manager is read before onResume runs, so a Manager the activity kept from an earlier
     * instance lets onResume skip the network load.
     */
    @Override
    public void onStart() {
    	// Get the manager
    	mManager = ((ManagerDashboardActivity)getActivity()).getManager();
    	
    	super.onStart();
    }
    
    @Override
	public void onResume() {
    	// The lifecycle hook of the LanviZa SDK is called on every resume.
    	LanviZa.onFragmentResumed(this);
    	Logger.i(TAG, "manager: " + mManager);
        
    	// Drivers keep their action-bar text; every other role has it cleared.
    	if(mDataManager.getUserRole() != DataManager.UserRole.DRIVER) {
    		Intent intent = new Intent("com.elrelia.android.util.application_request_clear_action_bar_text");
        	mLocalBroadcastManager.sendBroadcast(intent);
    	}
    	
    	// Registration happens only for the dual role, and onPause unregisters under the same role
    	// test, so the role must not change between resume and pause.
    	if(mDataManager.getUserRole() == DataManager.UserRole.MANAGER_AND_DRIVER) {
    		// Register the driver dashboard display receiver
    		mLocalBroadcastManager.registerReceiver(mShowApplicationUserDashbardReceiver, mShowApplicationUserDashbardIntentFilter);
    		
    		// Show the "My Dash" button in the action bar only if the user is both manager and driver and is viewing the manager dashboard
    		Intent showMyDashButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_show_my_dash_button");
        	mLocalBroadcastManager.sendBroadcast(showMyDashButtonIntent);
    	}
    	
    	// Get the selected organization unit and check if the manager should be restored
    	SubOrganizationUnit organizationUnit = mDataManager.getOrganizationUnitHierarchy().getSelectedOrganizationUnit();
    	boolean doIncludeSubUnits = mDataManager.getOrganizationUnitHierarchy().doIncludeSubUnits();
    	// A reload is needed when nothing is cached, when another unit was picked, or when the
    	// include-sub-units choice was toggled; for example, switching from unit 12 to unit 15
    	// reloads even if a Manager is cached.
    	if(mManager == null || !mSelectedOrganizationUnit.equals(organizationUnit) || mIncludeSubUnits != doIncludeSubUnits) {
    		// Load the required manager details
    		mSelectedOrganizationUnit = organizationUnit;
    		mIncludeSubUnits = doIncludeSubUnits;
    		// The unit id is sent as a string; results arrive through onStart(int), onSuccess and
    		// onFailure on this fragment.
    		mDataManager.getManager(Long.toString(mSelectedOrganizationUnit.getId()), mIncludeSubUnits, true, this);
    	} else {
    		// With the cached Manager still valid, the panels are redrawn from it without any
    		// request.
    		showRelevantPanels();
    		populateOUPanelUserControls();
    		populateManagerPanels();
    	}
    	
    	super.onResume();
	}
    
    @Override
    public void onPause() {
    	// Undoes the registration and button request from onResume for the manager-and-driver
    	// role.
    	super.onPause();
    	
    	if(mDataManager.getUserRole() == DataManager.UserRole.MANAGER_AND_DRIVER) {
    		mLocalBroadcastManager.unregisterReceiver(mShowApplicationUserDashbardReceiver);
    		
    		// Hide the "My Dash" button in the action bar when leaving the manager dashboard
    		Intent hideMyDashButtonIntent = new Intent("com.elrelia.android.util.application_request_action_bar_hide_my_dash_button");
    		mLocalBroadcastManager.sendBroadcast(hideMyDashButtonIntent);
    	}
    }
    
    /**
     * The activity keeps mManager across this fragment's stop, and onStart reads it back, which is
     * what lets onResume skip a reload.
     */
    @Override
    public void onStop() {
    	// Set the manager for the activity to hold
    	((ManagerDashboardActivity)getActivity()).setManager(mManager);
    	
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	// References are dropped here so the destroyed fragment no longer holds them; callbacks
    	// arriving after this find them null and return.
    	mShowApplicationUserDashbardReceiver = null;
    	
    	mLocalBroadcastManager = null;
    	mDataManager = null;
    	
    	super.onDestroy();
    }
    
	@Override
	public void onClick(View view) {
		// Change organization unit button
		if(view.getId() == R.id.change_ou_panel_button_change) {
			// The listener is optional; without one the button click does nothing.
			if(mOnOrganizationUnitChangeButtonClickedListener != null) {
				mOnOrganizationUnitChangeButtonClickedListener.onOrganizationUnitChangeButtonClicked();
			}
		}
	}

	/**
	 * The press is never consumed here.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
 
	@Override
	public void onStart(int operationId) {
		// After onDestroy both managers are null, so late callbacks end here without touching
		// views or broadcasting.
		if(mDataManager == null) {
			return;
		}
		Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_started");
		mLocalBroadcastManager.sendBroadcast(intent);
		
		// Panels stay hidden for the whole request, so a previous unit's data is not shown under
		// the new name.
		hideAllPanels();
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		// Same post-destroy guard as in onStart(int).
		if(mDataManager == null) {
			return;
		}
		// Get the manager and populate the panels with his details
		mManager = (Manager)responseObjects.get(ManagerDashboardOperation.OPERATION_RESPONSE_DATA_KEY_MANAGER);
		
		// Visibility is set before the content is filled; the idling panel can stay hidden while
		// its history is still populated.
		showRelevantPanels();
		populateManagerPanels();
		populateOUPanelUserControls();
		
		Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
		mLocalBroadcastManager.sendBroadcast(intent);
		
		// If the application was opened using a map integration, automatically switch to the driver's dashboard
		if(mDataManager.isOpenedForMap()) {
			// Sent only after the manager panels are filled, so the switch to the user dashboard
			// happens after the load completes.
			Intent showUserDashboardIntent = new Intent("com.elrelia.android.util.application_request_show_application_user_dashboard");
			mLocalBroadcastManager.sendBroadcast(showUserDashboardIntent);
		}
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType, String errorMessage) {
		if(mDataManager == null) {
			return;
		}
		// The finished broadcast is sent on every failure that reaches a live fragment, so whatever
		// waits on the obligating operation is released.
		Intent intent = new Intent("com.elrelia.android.util.application_request_obligating_operation_finished");
		mLocalBroadcastManager.sendBroadcast(intent);
		
		// For the dashboard request, only server-application errors and lost connectivity open the
		// error dialog; other error types just end the progress state.
		if(operationId == DataManager.COMMUNICATION_OPERATION_ID_MANAGER_DASHBOARD) {
			if(errorType == CommunicationManager.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR || errorType == CommunicationManager.ErrorType.NO_CONNECTIVITY) {
				Intent errorIntent = new Intent("com.elrelia.android.util.application_request_show_no_connectivity_error_dialog");
				mLocalBroadcastManager.sendBroadcast(errorIntent);
			}
		}
		
		else if(operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN) {
			// A failed login instead asks the app to log in again.
			Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");
			mLocalBroadcastManager.sendBroadcast(reloginIntent);
		}
	}
	
	/**
	 * The IDs must exist in fragment_manager_dashboard, or the casts below get null and later
	 * calls fail.
	 */
	private void initializeUserControls(View rootView) {
    	mChangeOuPanel = (RelativeLayout)rootView.findViewById(R.id.manager_dashboard_panel_change_ou);
    	mSafetyPanel = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety);
		mIdlingPanel = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_idle);
		
		mTextOUName = (TextView)rootView.findViewById(R.id.change_ou_panel_text_ou_name);
		mTextIncludeExcludeSubUnitsLabel = (TextView)rootView.findViewById(R.id.change_ou_panel_label_include_exclude_sub_units);
		mButtonChangeOU = (Button)rootView.findViewById(R.id.change_ou_panel_button_change);
		// The fragment itself dispatches this click, and onClick matches on the view id.
		mButtonChangeOU.setOnClickListener(this);
		
		// Safety score
		mSafetyTextSafetyScore = (TextView)rootView.findViewById(R.id.manager_dashboard_safety_panel_value_safety_score);
		mSafetyThermometer = (RelativeLayout)rootView.findViewById(R.id.manager_driver_panel_safety_thermometer);
		mSafetyImageThermometerPointer = (ImageView)rootView.findViewById(R.id.manager_driver_panel_safety_thermometer_pointer);

		// Safety categories
		mSafetyImageCategoriesBraking = (ImageView)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_icon_braking);
		mSafetyImageCategoriesAccelerating = (ImageView)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_icon_accelerating);
		mSafetyImageCategoriesCornering = (ImageView)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_icon_cornering);
		mSafetyImageCategoriesLaneHandling = (ImageView)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_icon_lane_handling);
		mSafetyImageCategoriesSpeeding = (ImageView)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_icon_speeding);
		
		mSafetyCategoriesBraking = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_braking);
		mSafetyCategoriesAccelerating = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_accelerating);
		mSafetyCategoriesCornering = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_cornering);
		mSafetyCategoriesLaneHandling = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_lane_handling);
		mSafetyCategoriesSpeeding = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_panel_safety_categories_speeding);
		
		// Safety history
		mSafetyHistoryGraph = (HistoryGraph)rootView.findViewById(R.id.manager_dashboard_safety_panel_history_graph);
		mSafetyHistoryDates = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_safety_panel_history_dates);
		
		// Idling score
		mIdlingTextIdlingRate = (TextView)rootView.findViewById(R.id.manager_dashboard_idling_panel_value_idling_rate);
		mIdlingTextIdlingRateSuffix = (TextView)rootView.findViewById(R.id.manager_dashboard_idling_panel_label_idling_rate_suffix);
		mIdlingThermometer = (RelativeLayout)rootView.findViewById(R.id.manager_driver_panel_idling_thermometer);
		mIdlingImageThermometerPointer = (ImageView)rootView.findViewById(R.id.manager_driver_panel_idling_thermometer_pointer);
		
		// Idling history
		mIdlingHistoryGraph = (HistoryGraph)rootView.findViewById(R.id.manager_dashboard_idling_panel_history_graph);
		mIdlingHistoryDates = (LinearLayout)rootView.findViewById(R.id.manager_dashboard_idling_panel_history_dates);
	}
	
	/**
	 * GONE rather than INVISIBLE, so hidden panels take up no layout space.
	 */
	private void hideAllPanels() {
		mChangeOuPanel.setVisibility(View.GONE);
    	mSafetyPanel.setVisibility(View.GONE);
		mIdlingPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Requires mManager to be non-null; this method only makes panels visible, so a panel left
	 * hidden by an earlier call stays hidden.
	 */
	private void showRelevantPanels() {
		mChangeOuPanel.setVisibility(View.VISIBLE);
    	
    	// The safety panel is shown whenever it exists, even without a score, because then it
    	// displays "N/A".
    	if(mManager.getSafetyPanel() != null) {
    		mSafetyPanel.setVisibility(View.VISIBLE);
    	}
    	
    	// Idling needs both the panel and a rate, unlike safety, which needs only the panel.
    	if(mManager.getIdlingPanel() != null && mManager.getIdlingPanel().getIdlingRate() != null) {
    		mIdlingPanel.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Each panel is filled only when the Manager has it; an absent panel keeps whatever the views
	 * showed before.
	 */
	private void populateManagerPanels() {
		// Safety panel
		if(mManager.getSafetyPanel() != null) {
			populateManagerSafetyPanel();
		}
		
		// Idling panel
		if(mManager.getIdlingPanel() != null) {
			populateManagerIdlingPanel();
		}
	}
	
	/**
	 * Fills the score text and color, the thermometer pointer, five category icons, the history
	 * graph and the date row, each one independently of missing data in the others.
	 */
	private void populateManagerSafetyPanel() {
		SafetyPanel safetyPanel = mManager.getSafetyPanel();
		
		// Update the safety score value and color
		SafetyScore safetyScore = safetyPanel.getSafetyScore();
		// The color comes from the score's level; with no score the text is "N/A" in the GREY
		// level's color and the pointer is not moved.
		if(safetyScore != null) {
			mSafetyTextSafetyScore.setText(Integer.toString(safetyScore.getScore()));

			// getLevel() is dereferenced without a check, so a score must always carry a level.
			mSafetyTextSafetyScore.setTextColor(mResources.getColor(safetyScore.getLevel().getDashboardColor()));
			
			// Without a threshold the pointer keeps its previous position.
			if(safetyPanel.getThreshold() != null) {
				setSafetyThermometerPointer(safetyPanel.getThreshold(), safetyScore.getScore());
			}
		} else {
			mSafetyTextSafetyScore.setText(SAFETY_SCORE_NOT_AVAILABLE);
			
			mSafetyTextSafetyScore.setTextColor(mResources.getColor(SafetyLevel.GREY.getDashboardColor()));
		}
		
		// Safety categories
		List<SafetyCategory> categories = safetyPanel.getCategories();
		// Each of the five lookups below either shows a category row with an icon or hides it, so
		// categories absent from the list never show stale icons.
		SafetyCategory category = null;
		if(categories != null && categories.size() > 0) {
			// The categories are looked up in this order: braking, speeding, lane handling,
			// accelerating, cornering. Each lookup is independent of the others.
			category = getSafetyCategoryById(categories, CategoryType.BRAKING.getCode());
			if(category != null) {
				mSafetyCategoriesBraking.setVisibility(View.VISIBLE);
				// The fully qualified class is a separate SafetyCategory from the imported one; it
				// maps a category type and level to an icon resource.
				mSafetyImageCategoriesBraking.setImageResource(com.elrelia.central.data.dao.SafetyCategory.getSafetyCategory(category.getCategoryType(), category.getSafetyLevel()).getIconResourceId());
			} else {
				mSafetyCategoriesBraking.setVisibility(View.GONE);
			}
			
			category = getSafetyCategoryById(categories, CategoryType.SPEEDING.getCode());
			if(category != null) {
				mSafetyCategoriesSpeeding.setVisibility(View.VISIBLE);
				mSafetyImageCategoriesSpeeding.setImageResource(com.elrelia.central.data.dao.SafetyCategory.getSafetyCategory(category.getCategoryType(), category.getSafetyLevel()).getIconResourceId());
			} else {
				mSafetyCategoriesSpeeding.setVisibility(View.GONE);
			}
			
			category = getSafetyCategoryById(categories, CategoryType.LANE_HANDLING.getCode());
			if(category != null) {
				mSafetyCategoriesLaneHandling.setVisibility(View.VISIBLE);
				mSafetyImageCategoriesLaneHandling.setImageResource(com.elrelia.central.data.dao.SafetyCategory.getSafetyCategory(category.getCategoryType(), category.getSafetyLevel()).getIconResourceId());
			} else {
				mSafetyCategoriesLaneHandling.setVisibility(View.GONE);
			}
			
			category = getSafetyCategoryById(categories, CategoryType.ACCELERATING.getCode());
			if(category != null) {
				mSafetyCategoriesAccelerating.setVisibility(View.VISIBLE);
				mSafetyImageCategoriesAccelerating.setImageResource(com.elrelia.central.data.dao.SafetyCategory.getSafetyCategory(category.getCategoryType(), category.getSafetyLevel()).getIconResourceId());
			} else {
				mSafetyCategoriesAccelerating.setVisibility(View.GONE);
			}
			
			category = getSafetyCategoryById(categories, CategoryType.CORNERING.getCode());
			if(category != null) {
				mSafetyCategoriesCornering.setVisibility(View.VISIBLE);
				mSafetyImageCategoriesCornering.setImageResource(com.elrelia.central.data.dao.SafetyCategory.getSafetyCategory(category.getCategoryType(), category.getSafetyLevel()).getIconResourceId());
			} else {
				mSafetyCategoriesCornering.setVisibility(View.GONE);
			}
		} else {
			// A null or empty list hides all five rows.
			mSafetyCategoriesBraking.setVisibility(View.GONE);
			mSafetyCategoriesSpeeding.setVisibility(View.GONE);
			mSafetyCategoriesLaneHandling.setVisibility(View.GONE);
			mSafetyCategoriesAccelerating.setVisibility(View.GONE);
			mSafetyCategoriesCornering.setVisibility(View.GONE);
		}
		
		// Safety history graph
		if(safetyPanel.getHistory() != null && safetyPanel.getHistory().size() > 0) {
			List<SafetyHistoryItem> safetyHistoryItems = safetyPanel.getHistory();
			List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
			for(SafetyHistoryItem safetyHistoryItem : safetyHistoryItems) {
				// The second argument is the raw score and the third is its label; GREY entries
				// are labeled "N/A" but keep their score value.
				HistoryItem item = new HistoryItem(
						safetyHistoryItem.getSafetyLevel(),
						safetyHistoryItem.getScore(), 
						safetyHistoryItem.getSafetyLevel() != SafetyLevel.GREY ? 
								Integer.toString(safetyHistoryItem.getScore()) : SAFETY_SCORE_NOT_AVAILABLE);
				historyItems.add(item);
			}
			mSafetyHistoryGraph.setHistoryItems(historyItems);
		} else {
			// Null is passed to the graph for no history.
			mSafetyHistoryGraph.setHistoryItems(null);
		}
		
		// Safety history dates
		mSafetyHistoryDates.removeAllViews();
		if(safetyPanel.getHistory() != null && safetyPanel.getHistory().size() > 0) {
			List<SafetyHistoryItem> safetyHistoryItems = safetyPanel.getHistory();
			// Equal weights against a sum equal to the item count give each date label the same
			// width; for example, six entries give each label one sixth of the row. The row was
			// emptied just above, so repeated populates don't stack labels.
			mSafetyHistoryDates.setWeightSum(safetyPanel.getHistory().size());
			float textSize = mResources.getDimension(R.dimen.manager_dashboard_panel_label_text_size);
			int textColor = mResources.getColor(R.color.manager_dashboard_text);
			for(SafetyHistoryItem item : safetyHistoryItems) {
				Date date = item.getDate();
				TextView textDate = new TextView(getActivity());
				// getDimension already returns pixels, so the size is applied in PX units to avoid
				// scaling it a second time.
				textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textDate.setTextColor(textColor);
				textDate.setGravity(Gravity.CENTER);
				textDate.setText(DateFormat.format(sGraphDatesFormat, date));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				mSafetyHistoryDates.addView(textDate, params);
			}
		}		
	}
	
	/**
	 * Mirrors the safety panel without categories; the rate is a double, so it goes through
	 * DecimalFormat and is rounded before it reaches the integer thermometer.
	 */
	private void populateManagerIdlingPanel() {
		IdlingPanel idlingPanel = mManager.getIdlingPanel();
		
		// Update the idling rate value and color
		IdlingRate idlingRate = idlingPanel.getIdlingRate();
		if(idlingRate != null) {
			// Make sure the idling rate and its suffix are visible
			if(mIdlingTextIdlingRate.getVisibility() != View.VISIBLE) {
				mIdlingTextIdlingRate.setVisibility(View.VISIBLE);
				mIdlingTextIdlingRateSuffix.setVisibility(View.VISIBLE);
			}
			
			// Format the idling rate
			String idlingRateValue = sIdlingRateTwoDecimalsFormat.format(idlingRate.getScore());
			
			// Update the idling rate and its suffix
			mIdlingTextIdlingRate.setText(idlingRateValue);
			// The value and its suffix share the level's color; the value text uses the
			// two-decimal format, so 12.3456 shows as "12.35".
			mIdlingTextIdlingRate.setTextColor(mResources.getColor(idlingRate.getLevel().getDashboardColor()));
			mIdlingTextIdlingRateSuffix.setTextColor(mResources.getColor(idlingRate.getLevel().getDashboardColor()));
			
			if(idlingPanel.getThreshold() != null) {
				// The pointer works in whole units, so Math.round is used; a rate of 12.6 places
				// the pointer at 13.
				setIdlingThermometerPointer(idlingPanel.getThreshold(), (int)Math.round(idlingRate.getScore()));
			}
		} else {
			// Without a rate only the number and suffix are hidden; the history below is still
			// filled.
			mIdlingTextIdlingRate.setVisibility(View.GONE);
			mIdlingTextIdlingRateSuffix.setVisibility(View.GONE);
		}
		
		// Idling history graph
		if(idlingPanel.getHistory() != null && idlingPanel.getHistory().size() > 0) {
			List<IdlingHistoryItem> idlingHistoryItems = idlingPanel.getHistory();
			List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
			for(IdlingHistoryItem idlingHistoryItem : idlingHistoryItems) {
				// The graph value is the rate times ten, truncated to int, which keeps one decimal
				// of precision: 4.57 becomes 45. The label instead rounds to a whole percent,
				// giving "5%".
				HistoryItem item = new HistoryItem(
						idlingHistoryItem.getSafetyLevel(),
						(int)(idlingHistoryItem.getScore() * 10.0),
						idlingHistoryItem.getSafetyLevel() != SafetyLevel.GREY ? 
								sIdlingRateFormat.format(idlingHistoryItem.getScore()) + "%" : SAFETY_SCORE_NOT_AVAILABLE);
				historyItems.add(item);
			}
			mIdlingHistoryGraph.setHistoryItems(historyItems);
		} else {
			mIdlingHistoryGraph.setHistoryItems(null);
		}
		
		// Idling history dates
		mIdlingHistoryDates.removeAllViews();
		if(idlingPanel.getHistory() != null && idlingPanel.getHistory().size() > 0) {
			List<IdlingHistoryItem> idlingHistoryItems = idlingPanel.getHistory();
			// Same equal-width date row as the safety panel.
			mIdlingHistoryDates.setWeightSum(idlingPanel.getHistory().size());
			float textSize = mResources.getDimension(R.dimen.manager_dashboard_panel_label_text_size);
			int textColor = mResources.getColor(R.color.manager_dashboard_text);
			for(IdlingHistoryItem item : idlingHistoryItems) {
				Date date = item.getDate();
				TextView textDate = new TextView(getActivity());
				textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textDate.setTextColor(textColor);
				textDate.setGravity(Gravity.CENTER);
				textDate.setText(DateFormat.format(sGraphDatesFormat, date));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				mIdlingHistoryDates.addView(textDate, params);
			}
		}
	}
	
	/**
	 * Reads the hierarchy from mDataManager again rather than using mSelectedOrganizationUnit, so
	 * it shows the hierarchy's current state.
	 */
	private void populateOUPanelUserControls() {
    	OrganizationUnitHierarchy organizationUnitHierarchy = mDataManager.getOrganizationUnitHierarchy();
    	
    	// Update the organization unit name
    	mTextOUName.setText(organizationUnitHierarchy.getSelectedOrganizationUnit().getName());
		
		// The change button and the include/exclude label are shown only when isFertileHierarchy()
		// is true; otherwise both are hidden.
		if(organizationUnitHierarchy.isFertileHierarchy()) {
			mButtonChangeOU.setVisibility(View.VISIBLE);
			mTextIncludeExcludeSubUnitsLabel.setVisibility(View.VISIBLE);
			
			// Update the include/exclude sub-units label
			if(organizationUnitHierarchy.doIncludeSubUnits()) {
				mTextIncludeExcludeSubUnitsLabel.setText(getResources().getString(R.string.change_ou_panel_include_sub_units));
			} else {
				mTextIncludeExcludeSubUnitsLabel.setText(getResources().getString(R.string.change_ou_panel_exclude_sub_units));
			}
		} else {
			mButtonChangeOU.setVisibility(View.GONE);
			mTextIncludeExcludeSubUnitsLabel.setVisibility(View.GONE);
		}
    }
	
	/**
	 * Thin wrappers that bind the shared pointer logic to the safety or idling thermometer views.
	 */
	private void setSafetyThermometerPointer(Threshold threshold, int score) {
		adjustedPointerAtThermometer(mSafetyThermometer, mSafetyImageThermometerPointer, threshold, score);
	}
	
	private void setIdlingThermometerPointer(Threshold threshold, int score) {
		adjustedPointerAtThermometer(mIdlingThermometer, mIdlingImageThermometerPointer, threshold, score);
	}
	
	/**
	 * Places the pointer at the score's height inside the three-column thermometer. Out-of-range
	 * scores are first pinned to the nearest outer limit, then the score's position within its own
	 * column is converted to pixels.
	 */
	private void adjustedPointerAtThermometer(RelativeLayout thermometer, ImageView pointer, Threshold threshold, int score) {
		// Collect the information about columns
		ThresholdColumn thresholdColumn = threshold.getThresholdColumnByScore(score);
		// A score beyond the green end is pinned to the green minimum, and one beyond the red end
		// to the red maximum, so the pointer lands at an edge of the bar.
		if(thresholdColumn == ThresholdColumn.EXCEEDING_GREEN_BOUNDS) {
			score = threshold.getGreenMinimumLimit();
			thresholdColumn = ThresholdColumn.GREEN;
		}
		if(thresholdColumn == ThresholdColumn.EXCEEDING_RED_BOUNDS) {
			score = threshold.getRedMaximumLimit();
			thresholdColumn = ThresholdColumn.RED;
		}
		
		// Collect the information about the thermometer and the pointer
		thermometer.measure(0, 0);
		// Measuring with 0 specs (UNSPECIFIED) gives the views their desired size even before any
		// layout pass has run.
		int thermometerHeight = thermometer.getMeasuredHeight();
		// Integer division, so for a 301-pixel bar each column is 100 pixels.
		int columnHeight = thermometerHeight / 3;
		pointer.measure(0, 0);
		int pointerHeight = pointer.getMeasuredHeight();
		int pointerWidth = pointer.getMeasuredWidth();
		
		// Collect the information about the threshold column that includes the score
		float pixelsPerScoreRatio = 1;
		int maxColumnLevelScore = 0;
		int initialMarginOffsetFromTop = 0;
		// Columns stack red at the top, yellow in the middle and green at the bottom. With a
		// 300-pixel bar, green minimum 0, yellow limit 50 and score 30, the green branch gives a
		// ratio of 100/50 = 2 and an offset of 200. A 20-pixel pointer then gets a margin of
		// (50-30)*2 + 200 - 10 = 230.
		if(thresholdColumn == ThresholdColumn.GREEN) {
			maxColumnLevelScore = threshold.getYellowLimit();
			pixelsPerScoreRatio = (float)columnHeight / (maxColumnLevelScore - threshold.getGreenMinimumLimit());		
			initialMarginOffsetFromTop = columnHeight * 2;
		}
		if(thresholdColumn == ThresholdColumn.YELLOW) {
			maxColumnLevelScore = threshold.getRedLimit();
			pixelsPerScoreRatio = (float)columnHeight / (maxColumnLevelScore - threshold.getYellowLimit());
			initialMarginOffsetFromTop = columnHeight * 1;
		}
		if(thresholdColumn == ThresholdColumn.RED) {
			maxColumnLevelScore = threshold.getRedMaximumLimit();
			pixelsPerScoreRatio = (float)columnHeight / (maxColumnLevelScore - threshold.getRedLimit());
			initialMarginOffsetFromTop = 0;
		}
		
		// Calculate the top margin according to the score
		int marginFromTop = (int)((maxColumnLevelScore - score) * pixelsPerScoreRatio) + initialMarginOffsetFromTop - pointerHeight / 2;
		// The pointer is centered on the score line, then clamped to the bar: a score at the green
		// minimum would compute 300 - 10 = 290, and 290 + 20 exceeds 300, so the margin becomes
		// 280.
		if(marginFromTop + pointerHeight > thermometerHeight) {
			marginFromTop = thermometerHeight - pointerHeight;
		}
		else if(marginFromTop < 0) {
			marginFromTop = 0;
		}
		
		// Set the pointer's top margin
		thermometer.removeView(pointer);
		RelativeLayout.LayoutParams pointerParams = new RelativeLayout.LayoutParams(pointerWidth, pointerHeight);
		pointerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pointerParams.topMargin = marginFromTop;
		thermometer.addView(pointer, pointerParams);
		thermometer.requestLayout();
		thermometer.invalidate();
    }
	
	/**
	 * Returns the first category whose type code matches; later duplicates are ignored, and null
	 * means not present.
	 */
	private SafetyCategory getSafetyCategoryById(List<SafetyCategory> categories, int categoryId) {
		SafetyCategory returnCategory = null;
		for(SafetyCategory category : categories) {
			if(category.getCategoryType().getCode() == categoryId) {
				returnCategory = category;
				break;
			}
		}
		return returnCategory;
	}
	
	/**
	 * Active only while registered between onResume and onPause for the manager-and-driver role.
	 */
	private class ShowApplicationUserDashbardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A null driver is passed to the listener, which presumably treats it as the user's
			// own dashboard; without a listener the broadcast is ignored.
			if(intent.getAction().equalsIgnoreCase("com.elrelia.android.util.application_request_show_application_user_dashboard")
					&& mOnManagedDriverSelectedListener != null) {
				mOnManagedDriverSelectedListener.onManagedDriverSelected(null);
			}
		}
	}
}
