/*
 * Hosts the app's main tab screen. It loads configurations through DataManager, then the Ou
 * hierarchy for manager roles, and only after those callbacks builds the action bar controls and
 * the tabs for the user's role. Other screens steer it with local broadcasts, which
 * ApplicationRequestsReceiver turns into sign-out, relogin, dialogs, tab switches and action bar
 * changes. Action bar clicks and toggle-button choices travel the other way, as broadcasts. Static
 * fields hold the selected trip and two flags for other screens; onDestroy resets them,
 * unregisters the receiver, stops DriverAttentionService and releases the DataManager.
 */
package com.elrelia.central.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager.ErrorType;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.DataManager.UserRole;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.services.DriverAttentionService;
import com.elrelia.central.ui.TripsActivity.ViewMode;
import com.elrelia.central.ui.widgets.TripsToggleModeButton;
import com.elrelia.central.ui.widgets.TripsToggleModeButton.Mode;
import com.elrelia.central.ui.widgets.TripsToggleModeButton.OnToggleModeChangedListener;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.util.Map;

/**
 * Also acts as click listener for the action bar buttons, as listener for every DataManager
 * request it makes, and as mode listener for the trips toggle button.
 */
public class ElreLiaActivity extends TabActivity implements View.OnClickListener, OnCommunicationOperationListener, OnToggleModeChangedListener
{
	/**
	 * Sentinel meaning "no trip". showTrip ignores requests that carry it, and sSelectedTripId
	 * starts at this same 0 and is reset to it.
	 */
	public final static long SHARED_DATA_TRIP_NO_ID = 0L;
	private static final String TAG = "ElreLiaActivity";
	private static boolean sIsAnyTripSelected = false;
	/**
	 * Set through backPressed and cleared on read by wasBackKeyPressed, so each press is reported
	 * at most once.
	 */
	private static boolean _backKeyWasPressed = false;
	/**
	 * Static so other screens can read the chosen trip through getSelectedTripId without a
	 * reference to this activity; showTrip writes it before it switches tab or opens
	 * TripsActivity.
	 */
	private static long sSelectedTripId = 0L;
	private static boolean sFlagRefreshDriver = false;

	/**
	 * Null until initializeAndPopulateUserControls runs. showTrip, the open-tab handler and
	 * disableTripsTabForDriver all depend on that having happened.
	 */
	private TabHost mTabHost;
	/**
	 * Non-null while a loading dialog is up. This lets showLoadingDialog skip repeated requests,
	 * so only one dialog exists at a time.
	 */
	private ProgressDialog mProgressDialog;
	private String mLoadingMessage;
	private DataManager mDataManager;
	/**
	 * Read once in onCreate and used to choose the setup chain and the tabs; showTrip reads the
	 * role from DataManager again.
	 */
	private DataManager.UserRole mUserRole;
	private Resources mResources;
	private ApplicationRequestsReceiver mApplicationRequestsReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Action bar views, assigned only in initializeAndPopulateUserControls; the receiver's action
	 * bar handlers assume that method has already run.
	 */
	private ImageView mImageActionBarLogo;
	private TextView mTextActionBarText;
	private Button mButtonMyDash;
	private Button mButtonUp;
	private TripsToggleModeButton mTripsToggleModeButton;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_elrelia);

		mLoadingMessage = getResources().getString(R.string.dialog_main_loading);
		mResources = getApplicationContext().getResources();
		mDataManager = DataManager.getInstance(getApplicationContext());
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		mUserRole = mDataManager.getUserRole();

		// Registered before the first request, so broadcasts sent from the request callbacks, such
		// as the relogin broadcast in onFailure, already reach the receiver.
		creatApplicationRequestListener();

		// Passes this activity as listener. Results arrive through onStart(int), onSuccess and
		// onFailure, which carry the setup on from here.
		mDataManager.getConfigurations(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart()
	{
		super.onStart();
		// Opens the analytics session that onEndSession in onStop closes.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.application_flurry_analytics_key));
	}

	public static void backPressed()
	{
		_backKeyWasPressed = true;
	}

	/**
	 * Read-and-clear: returns the flag and resets it, so a second call without a new backPressed
	 * returns false.
	 */
	private boolean wasBackKeyPressed()
	{
		boolean wasPressed = _backKeyWasPressed;
		_backKeyWasPressed = false;
		return wasPressed;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();


		if (mDataManager.getUserRole() == UserRole.DRIVER)
		{
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Applies the slide-right animation when the user comes back to this screen from a stopped
		// state.
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}

	@Override
	public void onClick(View view)
	{
		// These clicks are not handled here. Each one is broadcast as a request, so whichever
		// screen listens for that action reacts.
		if (view.getId() == R.id.application_action_bar_button_my_dashboard)
		{
			Intent showUserDashboardIntent = new Intent("com.elrelia.android.util.application_request_show_application_user_dashboard");
			mLocalBroadcastManager.sendBroadcast(showUserDashboardIntent);
		}
		else if (view.getId() == R.id.application_action_bar_button_up)
		{
			Intent hierarchyUpIntent = new Intent("com.elrelia.android.util.application_request_show_application_hierarchy_up");
			mLocalBroadcastManager.sendBroadcast(hierarchyUpIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a canceled result that carries data is forwarded; requestCode is ignored. The
		// returned intent is rebroadcast unchanged, so it reaches ApplicationRequestsReceiver when
		// its action is one registered in creatApplicationRequestListener. TripsActivity, which
		// showTrip starts for a result, is one source of such results.
		if (resultCode == RESULT_CANCELED && data != null)
		{
			mLocalBroadcastManager.sendBroadcast(data);
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.i(TAG, "destroying activity.");

		// The receiver field is checked for null before it is unregistered.
		if (mApplicationRequestsReceiver != null)
		{
			mLocalBroadcastManager.unregisterReceiver(mApplicationRequestsReceiver);
		}

		mLocalBroadcastManager = null;

		// Stopped in every case, including when motion detection never started the service.
		stopListeningToDriverSpeed();

		// Static state outlives this instance, so it is reset here and a new instance starts with
		// no trip selected and no refresh pending.
		sIsAnyTripSelected = false;
		mDataManager.release();
		sSelectedTripId = 0L;
		sFlagRefreshDriver = false;
		super.onDestroy();
	}

	@Override
	public void onStart(int operationId)
	{
		showLoadingDialog();
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects)
	{
		hideLoadingDialog();
		// Setup is a chain of callbacks. For DRIVER, a successful configuration call builds the UI
		// straight away. For MANAGER and MANAGER_AND_DRIVER, it first requests the Ou hierarchy,
		// and the UI is built only when that second call succeeds.
		if (operationId == DataManager.COMMUNICATION_OPERATION_ID_CONFIGURATION)
		{
			Configurations configurations = mDataManager.getApplicationConfigurations();
			// The speed-watching service is started only when the loaded configurations enable
			// motion detection.
			if (configurations.isMotionDetectionEnabled()) {
					startListeningToDriverSpeed();
			}

			if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER)
			{
				mDataManager.getOuHierarchy(this);
			}
			else
			{
				initializeAndPopulateUserControls();
			}
		}
		else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_OUHIERARCHY)
		{
			initializeAndPopulateUserControls();
		}
	}

	@Override
	public void onFailure(int operationId, ErrorType errorType, String errorMessage)
	{
		hideLoadingDialog();

		// Connectivity and server-application errors show the error dialog, whatever the
		// operation. Apart from those, only a failed login acts further: it broadcasts relogin,
		// which this activity's own receiver turns into requestRelogin. Any other failure only
		// hides the loading dialog.
		if (errorType == ErrorType.NO_CONNECTIVITY || errorType == ErrorType.INTERNAL_SERVER_APPLICATION_ERROR)
		{
			showNoConnectivityErrorDialog();

		}
		else if (operationId == DataManager.COMMUNICATION_OPERATION_ID_LOGIN)
		{
			Intent reloginIntent = new Intent("com.elrelia.android.util.application_request_relogin");
			mLocalBroadcastManager.sendBroadcast(reloginIntent);
		}
	}

	/**
	 * One receiver instance serves every action below. An action has an effect only if
	 * ApplicationRequestsReceiver also has a branch for it.
	 */
	private void creatApplicationRequestListener()
	{
		mApplicationRequestsReceiver = new ApplicationRequestsReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrelia.android.util.application_request_exit");
		intentFilter.addAction("com.elrelia.android.util.application_request_sign_out");
		intentFilter.addAction("com.elrelia.android.util.application_request_relogin");
		intentFilter.addAction("com.elrelia.android.util.application_request_obligating_operation_started");
		intentFilter.addAction("com.elrelia.android.util.application_request_obligating_operation_finished");
		intentFilter.addAction("com.elrelia.android.util.application_request_show_no_connectivity_error_dialog");
		intentFilter.addAction("com.elrelia.android.util.application_request_show_no_driver_dialog");
		intentFilter.addAction("com.elrelia.android.util.application_request_show_driver_attention_dialog");
		intentFilter.addAction("com.elrelia.android.util.application_request_set_action_bar_text");
		intentFilter.addAction("com.elrelia.android.util.application_request_clear_action_bar_text");
		intentFilter.addAction("com.elrelia.android.util.application_request_show_trip_data");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_show_my_dash_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_hide_my_dash_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_show_up_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_hide_up_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_show_trips_toggle_view_mode_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_hide_trips_toggle_view_mode_button");
		intentFilter.addAction("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode_without_invokeing_listeners");
		intentFilter.addAction("com.elrelia.android.util.application_request_disable_trips_tab_for_driver_with_no_tabs");
		intentFilter.addAction("com.elrelia.android.util.application_request_open_tab_1");
		mLocalBroadcastManager.registerReceiver(mApplicationRequestsReceiver, intentFilter);
	}

	/**
	 * clearAllTabs means a repeated call rebuilds the tabs from scratch. Tab order by role: DRIVER
	 * gets dashboard, trips, about, with trips at index 1. MANAGER and MANAGER_AND_DRIVER get
	 * manager_dashboard, live_fleet, dashboard, about, with live_fleet at index 1. The code that
	 * opens or disables tab 1 depends on this order.
	 */
	private void initializeAndPopulateUserControls()
	{
		mImageActionBarLogo = (ImageView) findViewById(R.id.application_action_bar_logo);
		mTextActionBarText = (TextView) findViewById(R.id.application_action_bar_text);
		mButtonMyDash = (Button) findViewById(R.id.application_action_bar_button_my_dashboard);
		mButtonMyDash.setOnClickListener(this);
		mButtonUp = (Button) findViewById(R.id.application_action_bar_button_up);
		mButtonUp.setOnClickListener(this);
		mTripsToggleModeButton = (TripsToggleModeButton) findViewById(R.id.application_action_bar_button_toggle_mode);
		mTripsToggleModeButton.setOnToggleModeChangedListener(this);

		mTabHost = getTabHost();
		mTabHost.clearAllTabs();
		Intent intent = null;
		TabSpec spec = null;
		Resources resources = getResources();

        if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER)
		{
			intent = new Intent().setClass(this, ManagerDashboardActivity.class);
			spec = mTabHost.newTabSpec("manager_dashboard").setIndicator(createTabView(getApplicationContext(), resources.getDrawable(R.drawable.widget_main_tab_icon_dashboard_selector), resources.getString(R.string.main_tab_widget_label_manager_dashboard))).setContent(intent);
			mTabHost.addTab(spec);
		}
        if (mUserRole == UserRole.MANAGER || mUserRole == UserRole.MANAGER_AND_DRIVER)
		{
			intent = new Intent().setClass(this, LiveFleetActivity.class);
			spec = mTabHost.newTabSpec("live_fleet").setIndicator(createTabView(getApplicationContext(), resources.getDrawable(R.drawable.widget_main_tab_icon_trips_selector), resources.getString(R.string.main_tab_widget_label_live_fleet))).setContent(intent);
			mTabHost.addTab(spec);
		}
		// The shared dashboard tab uses the dashboard icon and label only for DRIVER; every other
		// role sees the drivers icon and label.
		int dashboardTabIcon = R.drawable.widget_main_tab_icon_dashboard_selector;
		int dashbordTabLabel = R.string.main_tab_widget_label_dashboard;
		if (mUserRole != UserRole.DRIVER)
		{
			dashboardTabIcon = R.drawable.widget_main_tab_icon_drivers_selector;
			dashbordTabLabel = R.string.main_tab_widget_label_drivers;
		}
		intent = new Intent().setClass(this, DashboardActivity.class);
		spec = mTabHost.newTabSpec("dashboard").setIndicator(createTabView(getApplicationContext(), resources.getDrawable(dashboardTabIcon), resources.getString(dashbordTabLabel))).setContent(intent);
		mTabHost.addTab(spec);
        if (mUserRole == UserRole.DRIVER)
        {
            intent = new Intent().setClass(this, TripsActivity.class);
            spec = mTabHost.newTabSpec("trips").setIndicator(createTabView(getApplicationContext(), resources.getDrawable(R.drawable.widget_main_tab_icon_trips_selector), resources.getString(R.string.main_tab_widget_label_trips))).setContent(intent);
            mTabHost.addTab(spec);
        }
		intent = new Intent().setClass(this, AboutActivity.class);
		spec = mTabHost.newTabSpec("about").setIndicator(createTabView(getApplicationContext(), resources.getDrawable(R.drawable.widget_main_tab_icon_about_selector), resources.getString(R.string.main_tab_widget_label_about))).setContent(intent);
		mTabHost.addTab(spec);

		// Always starts on the first tab: dashboard for a driver, manager_dashboard for the
		// manager roles.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * Swaps the logo for text. The right drawable appears only when fleetElite is true, and
	 * passing null clears one left from an earlier call. The four trailing spaces sit between the
	 * text and that drawable.
	 */
	private void setActionBarText(String text, boolean fleetElite)
	{
		mImageActionBarLogo.setVisibility(View.GONE);
		mTextActionBarText.setVisibility(View.VISIBLE);
		Drawable rightDrawable = null;
		if (fleetElite)
		{
			rightDrawable = getResources().getDrawable(R.drawable.icon_fleet_elite);
		}
		mTextActionBarText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		mTextActionBarText.setText(text + "    ");
	}

	/**
	 * Reverses setActionBarText: shows the logo again and hides and empties the text.
	 */
	protected void clearActionBar()
	{
		System.out.println("ElreLiaActivity.clearActionBar()");
		mImageActionBarLogo.setVisibility(View.VISIBLE);
		mTextActionBarText.setVisibility(View.GONE);
		mTextActionBarText.setText("");
	}

	private void showLoadingDialog()
	{
		// Skipped while the activity is finishing, and skipped when a dialog already exists, so
		// nested operations share one dialog.
		if (!isFinishing() && mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			// show() builds and displays its own dialog, indeterminate and not cancelable, and the
			// stored instance is that one. The dialog therefore closes only through
			// hideLoadingDialog.
			mProgressDialog = ProgressDialog.show(this, "", mLoadingMessage, true, false);
		}
	}

	private void hideLoadingDialog()
	{
		// Resetting to null lets the next showLoadingDialog create a fresh dialog.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Builds a tab indicator from the shared tab layout. The view is inflated without a parent
	 * because the TabHost attaches it when the tab is added.
	 */
	private static View createTabView(final Context context, final Drawable background, final String text)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.widget_main_tab_widget, null);
		ImageView tabBackground = (ImageView) view.findViewById(R.id.main_tab_widget_background);
		tabBackground.setBackgroundDrawable(background);
		TextView tabLabel = (TextView) view.findViewById(R.id.main_tab_widget_label);
		tabLabel.setText(text);
		return view;
	}

	public final static long getSelectedTripId()
	{
		return sSelectedTripId;
	}

	public final static void setSelectedTripId(long selectedTripId)
	{
		sSelectedTripId = selectedTripId;
	}

	/**
	 * Set by other screens through setRefreshDriver and cleared only in onDestroy.
	 */
	public final static boolean doRefreshDriver()
	{
		return sFlagRefreshDriver;
	}

	public final static void setRefreshDriver(boolean doRefreshDriver)
	{
		sFlagRefreshDriver = doRefreshDriver;
	}

	public static void setIsAnyTripSelected(boolean isFirstTripHasBeenSelected)
	{
		sIsAnyTripSelected = isFirstTripHasBeenSelected;
	}

	public static boolean isAnyTripSelected()
	{
		return sIsAnyTripSelected;
	}

	/**
	 * Turns the toggle button's choice into a broadcast that carries a ViewMode. This activity
	 * does not register for that action, so other receivers act on it.
	 */
	@Override
	public void onMapModeSelected()
	{
		Intent mapModeSelectedIntent = new Intent("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode");
		mapModeSelectedIntent.putExtra("com.elrelia.android.util.data_selected_trip_view_mode", ViewMode.MAP);
		mLocalBroadcastManager.sendBroadcast(mapModeSelectedIntent);
	}

	@Override
	public void onListModeSelected()
	{
		Intent listModeSelectedIntent = new Intent("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode");
		listModeSelectedIntent.putExtra("com.elrelia.android.util.data_selected_trip_view_mode", ViewMode.LIST);
		mLocalBroadcastManager.sendBroadcast(listModeSelectedIntent);
	}

	/**
	 * Sends the same MAP view mode as onMapModeSelected.
	 */
	@Override
	public void onTripModeSelected()
	{
		Intent mapModeSelectedIntent = new Intent("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode");
		mapModeSelectedIntent.putExtra("com.elrelia.android.util.data_selected_trip_view_mode", ViewMode.MAP);
		mLocalBroadcastManager.sendBroadcast(mapModeSelectedIntent);
	}

	/**
	 * A fresh dialog is built on every call, and its OK button only dismisses it.
	 */
	private void showNoConnectivityErrorDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_main_connectivity_error);

		Button button = (Button) dialog.findViewById(R.id.main_dialog_no_connectivity_error_button_ok);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
        LanviZa.onShow(dialog);
    }

	private void startListeningToDriverSpeed()
	{
		// Uses the application context, so the service is not tied to this activity instance.
		Intent startIntent = new Intent(getApplicationContext(), DriverAttentionService.class);
		getApplicationContext().startService(startIntent);
	}

	private void stopListeningToDriverSpeed()
	{
		Intent stopIntent = new Intent(getApplicationContext(), DriverAttentionService.class);
		getApplicationContext().stopService(stopIntent);
	}

	/**
	 * Quit finishes this activity, and its onDestroy then stops DriverAttentionService; the
	 * passenger button only closes the dialog.
	 */
	private void showDriverAttentionDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_main_driving_attention);

		Button buttonQuitApplication = (Button) dialog.findViewById(R.id.main_dialog_driver_attention_button_quit_app);
		Button buttonImPassenger = (Button) dialog.findViewById(R.id.main_dialog_driver_attention_button_im_a_passenger);

		buttonQuitApplication.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});

		buttonImPassenger.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
        dialog.show();
        LanviZa.onShow(dialog);
    }

	private void exitApplication()
	{
		finish();
	}

	/**
	 * Logs out and returns to the start screen, then finishes so this screen cannot be reached
	 * with Back.
	 */
	private void signOut()
	{
		mDataManager.logOut();
		Intent singOutIntent = new Intent(getApplicationContext(), OnStartApplicationActivity.class);
		startActivity(singOutIntent);
		finish();
	}

	private void requestRelogin()
	{
		mDataManager.logOut();
		Intent reloginIntent = new Intent(getApplicationContext(), OnStartApplicationActivity.class);
		// Unlike signOut, this asks the start screen to skip its splash screen.
		reloginIntent.putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true);
		startActivity(reloginIntent);
		finish();
	}

	private void showTrip(Intent callingIntent)
	{
		// A missing extra reads as SHARED_DATA_TRIP_NO_ID, so the request is ignored.
		long tripId = callingIntent.getLongExtra("com.elrelia.android.util.data_trip_id", SHARED_DATA_TRIP_NO_ID);
		// Only a real trip id continues. The id is stored first, so the screen being opened can
		// read it through getSelectedTripId.
		if (tripId != SHARED_DATA_TRIP_NO_ID)
		{
			setSelectedTripId(tripId);
			UserRole userRole = mDataManager.getUserRole();
			if (userRole == UserRole.DRIVER)
			{
				// Index 1 is the trips tab in the driver's tab order.
				mTabHost.setCurrentTab(1);
			}
			else if (userRole == UserRole.MANAGER || userRole == UserRole.MANAGER_AND_DRIVER)
			{
				// Managers get TripsActivity for a result, and the selected-driver extra is passed
				// along unchanged. Roles other than these three store the id but open nothing.
				Intent tripsIntent = new Intent(getApplicationContext(), TripsActivity.class);
				tripsIntent.putExtra("com.elrelia.android.util.data_selected_driver", callingIntent.getSerializableExtra("com.elrelia.android.util.data_selected_driver"));
				startActivityForResult(tripsIntent, 0);
			}
		}
	}

	private void showActionBarMyDashButton()
	{
		mButtonMyDash.setVisibility(View.VISIBLE);
	}

	private void hideActionBarMyDashButton()
	{
		mButtonMyDash.setVisibility(View.GONE);
	}

	private void showActionBarUpButton()
	{
		mButtonUp.setVisibility(View.VISIBLE);
	}

	private void hideActionBarUpButton()
	{
		mButtonUp.setVisibility(View.GONE);
	}

	private void showActionBarTripsToggleModeButton()
	{
		mTripsToggleModeButton.setVisibility(View.VISIBLE);
	}

	private void hideActionBarTripsToggleModeButton()
	{
		mTripsToggleModeButton.setVisibility(View.GONE);
	}

	private void setActionBarTripsToggleModeButtonNewMode(Mode newMode)
	{
		mTripsToggleModeButton.setModeWithoutInvokingListeners(newMode);
	}

	private void disableTripsTabForDriver()
	{
		// Index 1 is trips for DRIVER. In the manager tab order the same index is live_fleet.
		mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
	}

	/**
	 * LocalBroadcastManager delivers on the main thread, so every handler here can touch views
	 * directly.
	 */
	public class ApplicationRequestsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.i(TAG, "New intent received with action: " + intent.getAction());
			String action = intent.getAction();

			// A null or empty action is ignored. Actions are compared without regard to case, and
			// one that matches no branch does nothing.
			if (!TextUtils.isEmpty(action))
			{
				if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_exit"))
				{
					exitApplication();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_sign_out"))
				{
					signOut();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_relogin"))
				{
					requestRelogin();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_obligating_operation_started"))
				{
					showLoadingDialog();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_obligating_operation_finished"))
				{
					hideLoadingDialog();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_open_tab_1"))
				{
					// Tab 1 is trips for a driver and live_fleet for the manager roles.
					mTabHost.setCurrentTab(1);
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_show_trip_data"))
				{
					showTrip(intent);
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_show_no_connectivity_error_dialog"))
				{
					// The loading dialog is hidden first, so the error dialog does not appear
					// under a dialog that cannot be canceled.
					hideLoadingDialog();
					showNoConnectivityErrorDialog();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_show_driver_attention_dialog"))
				{
					hideLoadingDialog();
					Logger.i(TAG, "Show Driver Attention Dialog was requested.");
					showDriverAttentionDialog();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_set_action_bar_text"))
				{
					String actionBarText = intent.getStringExtra("com.elrelia.android.util.data_action_bar_text");
					// Missing or empty text leaves the action bar as it is. The fleet elite flag
					// defaults to false when absent.
					if (!TextUtils.isEmpty(actionBarText))
					{
						setActionBarText(actionBarText, intent.getBooleanExtra("com.elrelia.android.util.data_action_bar_text_fleet_elite", false));
					}
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_clear_action_bar_text"))
				{
					clearActionBar();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_show_my_dash_button"))
				{
					showActionBarMyDashButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_hide_my_dash_button"))
				{
					hideActionBarMyDashButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_show_up_button"))
				{
					showActionBarUpButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_hide_up_button"))
				{
					hideActionBarUpButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_show_trips_toggle_view_mode_button"))
				{
					showActionBarTripsToggleModeButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_hide_trips_toggle_view_mode_button"))
				{
					hideActionBarTripsToggleModeButton();
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_action_bar_trips_toggle_view_mode_without_invokeing_listeners"))
				{
					// A missing extra yields null, which is passed on to the toggle button as it
					// is.
					Mode newMode = (Mode) intent.getSerializableExtra("com.elrelia.android.util.data_selected_trip_view_mode");
					setActionBarTripsToggleModeButtonNewMode(newMode);
				}
				else if (action.equalsIgnoreCase("com.elrelia.android.util.application_request_disable_trips_tab_for_driver_with_no_tabs"))
				{
					disableTripsTabForDriver();
				}
			}
		}
	}
}
