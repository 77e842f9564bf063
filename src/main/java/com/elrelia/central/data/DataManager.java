/*
 * Holds one shared object per process that keeps the signed-in user's login data and server token
 * in the app's private SharedPreferences, caches recent server results in memory, and starts
 * asynchronous server requests. Each request method reads the stored token and throws
 * IllegalArgumentException when there is none. Otherwise it builds an operation from the server
 * domain and token string and passes it to a CommunicationManager together with a private wrapping
 * listener. The wrapping listeners forward start, success and failure to the caller, fill the
 * in-memory caches, and on an expired-token failure log in again with the stored credentials and
 * then repeat the same request. login must succeed before any other request, because it is what
 * stores the token those requests read, and logOut removes that token again. The same preferences
 * file also holds screen choices such as the selected organization unit, the satellite map flags
 * and the recently viewed vehicles.
 */
package com.elrelia.central.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.CommunicationManager.ErrorType;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.Credentials;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.IDProviderCredentials;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.RecentlyViewedVehiclesHistory;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.data.dao.Tip;
import com.elrelia.central.data.dao.Token;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.data.dao.manager.Manager;
import com.elrelia.central.operations.ConfigurationsOperation;
import com.elrelia.central.operations.DashboardOperation;
import com.elrelia.central.operations.FindDriversOperation;
import com.elrelia.central.operations.FindVehiclesOperation;
import com.elrelia.central.operations.LoginOperation;
import com.elrelia.central.operations.ManagerDashboardOperation;
import com.elrelia.central.operations.OUHierarchyOperation;
import com.elrelia.central.operations.ResetPasswordOperation;
import com.elrelia.central.operations.TopDriversOperation;
import com.elrelia.central.operations.TripsOperation;
import com.elrelia.central.operations.UserSafetyScore;
import com.elrelia.central.operations.VehiclesLocationOperation;
import com.elrelia.central.util.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Http data manager.
 *
 */
public class DataManager {

	/**
	 * Tag for Logging.
	 */
	private static final String TAG = "DataManager";
	
	/**
	 * Application preferences.
	 */
	private static final String PREFERENCES_NAME = "com.elrelia.android.preferences";
	
	/**
	 * Preferences properties.
	 */
	private static final String PREFERENCES_KEY_CREDENTIALS_USERNAME = "preferences_key_credentials_username";
	/**
	 * getCredentials needs both this password and the username to be non-empty. logOut removes
	 * only the password, so getUsername can still return the last name typed while isLogin turns
	 * false.
	 */
	private static final String PREFERENCES_KEY_CREDENTIALS_PASSWORD = "preferences_key_credentials_password";
	/**
	 * The identity provider name and token are written by storeIDProviderCredentials, read by
	 * login, and removed by clearIDProviderCredentials once any login succeeds.
	 */
	private static final String PREFERENCES_KEY_ID_PROVIDER_NAME = "preferences_key_id_provider_name";
	private static final String PREFERENCES_KEY_ID_PROVIDER_TOKEN = "preferences_key_id_provider_token";
	/**
	 * The fields of a Token are stored one per key. getStoredToken builds a Token again only when
	 * the token string and both name keys hold non-empty values.
	 */
	private static final String PREFERENCES_KEY_TOKEN_TOKEN_STRING = "preferences_key_token_token_string";
	private static final String PREFERENCES_KEY_TOKEN_USER_FIRST_NAME = "preferences_key_token_user_first_name";
	private static final String PREFERENCES_KEY_TOKEN_USER_LAST_NAME = "preferences_key_token_user_last_name";
	private static final String PREFERENCES_KEY_TOKEN_USER_MEASUREMENT_UNIT = "preferences_key_token_user_measurement_unit";
	private static final String PREFERENCES_KEY_TOKEN_USER_LANGUAGE = "preferences_key_token_user_language";
	private static final String PREFERENCES_KEY_TOKEN_USER_IS_DRIVER = "preferences_key_token_user_is_driver";
	private static final String PREFERENCES_KEY_TOKEN_USER_IS_PRIVACY_MODE = "preferences_key_token_user_is_privacy_mode";
	private static final String PREFERENCES_KEY_TOKEN_USER_IS_MANAGER = "preferences_key_token_user_is_manager";
	/**
	 * Written with the current time on each successful login and read by getLogedInDate, where a
	 * missing value is read as -1.
	 */
	private static final String PREFERENCES_KEY_LOGIN_TIMESTAMP = "preferences_key_login_timestamp";
	/**
	 * Holds the recently viewed vehicles as a JSON array written by Gson. logOut removes it.
	 */
	private static final String PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES = "preferences_key_recently_viewed_vehicles";
	/**
	 * Together, the include-subunits flag and the unit id and name let OUHierarchyListener restore
	 * the last selection when a fresh hierarchy arrives.
	 */
	private static final String PREFERENCES_KEY_RECENTLY_SELECTED_INCLUDE_SUBUNITS = "preferences_key_recently_selected_include_subunits";
	private static final String PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_ID = "preferences_key_recently_selected_organization_unit_id";
	private static final String PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_NAME = "preferences_key_recently_selected_organization_unit_name";
	/**
	 * Both satellite flags read false when absent, which is their state after logOut removes them.
	 */
	private static final String PREFERENCES_KEY_LIVE_FLEET_SATELLITE_MODE_ENABLED = "preferences_key_live_fleet_satellite_mode_enabled";
	private static final String PREFERENCES_KEY_TRIPS_SATELLITE_MODE_ENABLED = "preferences_key_trips_satellite_mode_enabled";
	/**
	 * Kept across logOut because cleanStoredPreferencesExceptUsername does not remove this key.
	 */
	private static final String PREFERENCES_KEY_ASIMOV_LAUNCH_ID = "preferences_key_asimov_launch_id";
	
	/**
	 * Server error codes.
	 */
	public static final int COMMUNICATION_ERROR_CODE_INVALID_CREDENTIALS = 4011;
	public static final int COMMUNICATION_ERROR_CODE_INVALID_TOKEN = 401;
	public static final int COMMUNICATION_ERROR_CODE_BAD_REQUEST_PARAMETERS = 500;
	
	/**
	 * Supported operation IDs.
	 */
	public static final int COMMUNICATION_OPERATION_ID_LOGIN = 1;
	public static final int COMMUNICATION_OPERATION_ID_DASHBOARD = 2;
	public static final int COMMUNICATION_OPERATION_ID_TOP_DRIVERS = 3;
	public static final int COMMUNICATION_OPERATION_ID_FIND_DRIVERS = 4;
	public static final int COMMUNICATION_OPERATION_ID_TRIPS = 5;
	public static final int COMMUNICATION_OPERATION_ID_USER_SAFETY_SCORE = 6;
	/**
	 * Reported to the listener when getOuHierarchy answers from its cache without a request.
	 */
	public static final int COMMUNICATION_OPERATION_ID_OUHIERARCHY = 7;
	public static final int COMMUNICATION_OPERATION_ID_FIND_VEHICLES = 8;
	public static final int COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION = 9;
	public static final int COMMUNICATION_OPERATION_ID_CONFIGURATION = 10;
	/**
	 * Reported to the listener when getManager answers from its cached Manager without a request.
	 */
	public static final int COMMUNICATION_OPERATION_ID_MANAGER_DASHBOARD = 11;
	
	/**
	 * Date format UTC.
	 */
	public static final String DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * The singleton instance.
	 */
	private static DataManager sIntance;
	
	/**
	 * Application context.
	 */
	private Context mContext;
	
	/**
	 * The server domain.
	 */
	private String mServerDomain;
	
	/**
	 * Cached last data response objects.
	 */
	private Driver mDriver;
	/**
	 * Set together with mDriver from the same dashboard response, and only for a request made with
	 * an empty userId.
	 */
	private Tip mTip;
	/**
	 * Null until ConfigurationsListener succeeds. getRecentlyViewedVehiclesHistory reads the
	 * history limit from it, so configurations must be loaded before that method is called.
	 */
	private Configurations mConfigurations;
	
	/**
	 * Viewing Driver data in case of manager.
	 */
	private Driver mLastSelectedManagedDriver;
	/**
	 * mLastSelectedManagedDriverId is the key for reusing the cached managed driver and tip. Only
	 * one managed driver is cached at a time, and a dashboard for another id replaces all three
	 * fields.
	 */
	private Tip mLastSelectedManagedDriverTip;
	private String mLastSelectedManagedDriverId;
	
	/**
	 * Manager data.
	 */
	private Manager mManager;
	
	/**
	 * Cached Organization Unite Hierarchy object.
	 */
	private OrganizationUnitHierarchy mOrganizationUnitHierarchy;
	
	/**
	 * Communication managers. 
	 */
	private CommunicationManager mFindDriversCommunicationManager = null;
	/**
	 * The search managers are kept in fields so the cancel methods can reach them. Each search
	 * assigns a new manager, so a cancel only reaches the most recent search.
	 */
	private CommunicationManager mFindVehiclesCommunicationManager = null;
	
	/**
	 * Trip start time stamp, 0 when not set.
	 */
	private long _tripStartTimeStamp = 0;
	
	/**
	 * User roles enum.
	 */
	public enum UserRole {DRIVER, MANAGER, MANAGER_AND_DRIVER, NONE}
	
	/**
	 * Private CTOR.
	 */
	private DataManager(Context context){
		// The first Context passed to getInstance is kept for the life of the process. Every
		// preference read, resource lookup and package lookup goes through it.
		mContext = context;
		
		// Read once at construction. Every operation built by this class is given this domain.
		mServerDomain = mContext.getResources().getString(R.string.application_server_domain);
	}
	
	/**
	 * Synchronized gets the instance of this class.
	 */
	public static synchronized DataManager getInstance(Context context){
		// Synchronized so that two threads calling this at the same time still create only one
		// instance. Contexts passed on later calls are ignored.
		if (sIntance == null) {
			sIntance = new DataManager(context);
		}
		return sIntance;
	}
	
	/**
	 * Releases this DataManager.
	 */
	public void release() {
		// Clears only the in-memory caches, so the next dashboard, manager or hierarchy call goes
		// to the server. Configurations, the trip timestamp, the search managers and all stored
		// preferences stay as they are.
		mDriver = null;
		mTip = null;
		mLastSelectedManagedDriver = null;
		mLastSelectedManagedDriverTip = null;
		mLastSelectedManagedDriverId = null;
		mManager = null;
		mOrganizationUnitHierarchy = null;
	}
	
	/**
	 * Gets the application configurations.
	 */
	public Configurations getApplicationConfigurations(){
		// Returns null until a getConfigurations request has succeeded.
		return mConfigurations;
	}
	
	/**
	 * Gets the application version.
	 */
	public String getApplicationVersion(){
		// "1.0" is returned when the package lookup throws NameNotFoundException. The empty catch
		// keeps that fallback.
		String version = "1.0";
		try {
			// The flag value 0 asks for the basic package information, which is enough to read
			// versionName.
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	/**
	 * Gets the application version updated date.
	 */
	public String getApplicationVersionUpdateDate(){
		return mContext.getResources().getString(R.string.application_version_date);
	}
	
	/**
	 * Gets logged in user full name.
	 */
	public String getLogedInUserFullName(){
		// Returns "" when no token is stored. Otherwise it joins the two names with one space, so
		// first name "A" and last name "B" give "A B".
		String userFullName = "";
		Token token = getStoredToken();
		if (token != null) {
			userFullName = token.getFirstName() + " " + token.getLastName();
		}
		return userFullName;
	}
	/**
	 * Gets logged in date.
	 */
	public String getLogedInDate(){
		String logedInDate = "";
		// A missing timestamp reads as -1, and the method then returns "".
		long logedInMiliSeconds = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getLong(PREFERENCES_KEY_LOGIN_TIMESTAMP, -1);
		if (logedInMiliSeconds != -1) {
			Date logedInDateFull = new Date(logedInMiliSeconds);
			// Formats with the month abbreviation, the day without padding and the four-digit
			// year. Locale.ENGLISH keeps the month name in English whatever the device language
			// is.
			logedInDate = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH).format(logedInDateFull);
		}
		return logedInDate;
	}
	
	/**
	 * Gets the Driver obtained from last Dashboard request.
	 */
	public Driver getApplicationUserDriver(){
		// Null until a dashboard request with an empty userId succeeds. release sets it back to
		// null.
		return mDriver;
	}
	
	/**
	 * Gets application measurement unit from the stored Token.
	 */
	public MeasurementUnit getUserMeasurementUnit(){
		// Falls back to MeasurementUnit's default when no token is stored. The same value is
		// passed to the vehicle operations.
		MeasurementUnit mesurement = MeasurementUnit.getDefaultMeasurementUnit();
		Token token = getStoredToken();
		if (token != null) {
			mesurement = token.getMeasurementUnit();
		}
		return mesurement;
	}
	
	/**
	 * Gets application user language from the stored Token.
	 * If no Token is stored returns default "en-US".
	 */
	public String getUserLanguage(){
		String language = Token.DEFAULT_LANGUAGE;
		Token token = getStoredToken();
		if (token != null) {
			language = token.getLanguage();
		}
		return language;
	}
	
	
	/**
	 * Gets application user role.
	 */
	public UserRole getUserRole(){
		// Maps the two token flags to a role. A token with both flags false gives NONE, the same
		// result as having no token at all.
		UserRole userRole = UserRole.NONE;
		Token token = getStoredToken();
		if (token != null) {
			if (token.isManager() && token.isDriver()) {
				userRole = UserRole.MANAGER_AND_DRIVER;
			}
			else if (token.isManager() && !token.isDriver()) {
				userRole = UserRole.MANAGER;
			}
			else if (token.isDriver() && !token.isManager()) {
				userRole = UserRole.DRIVER;
			}
		}
		return userRole;
	}
	
	/**
	 * Gets user name.
	 */
	public String getUsername(){
		// Returns "" when no username was ever stored. The username survives logOut, so it can
		// still be read after signing out.
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(PREFERENCES_KEY_CREDENTIALS_USERNAME, "");
	}
	
	/**
	 * Determines if this is privacy mode.
	 */
	public boolean isPrivacyMode(){
		// Returns false when no token is stored, whatever value the privacy-mode key still holds.
		boolean isPrivacyMode = false;
		Token token = getStoredToken();
		if (token != null) {
			isPrivacyMode = token.isPrivacyMode();
		}
		return isPrivacyMode;
	}
	
	/*******************************************************************************************************************************************
	* 															Public methods - Communication API
	*******************************************************************************************************************************************/
	
	/**
	 * Starts Reset Password asynchronous operation.
	 * 
	 * @param userName
	 *            The user name (Application User ID).
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void resetPassword(String userName, final OnCommunicationOperationListener listener) throws IllegalArgumentException {
		// TextUtils.isEmpty treats null as empty, so both null and "" are rejected before any
		// request starts.
		if (TextUtils.isEmpty(userName)) {
			throw new IllegalArgumentException("Username must be not empty.");
		}
		
		// Creates and executes the Operation.
		CommunicationManager communicationManager = new CommunicationManager();
		ResetPasswordOperation resetPasswordOperation = new ResetPasswordOperation(mServerDomain, userName);
		communicationManager.doPostAsync(resetPasswordOperation, new OnCommunicationOperationListener() {
			
			@Override
			public void onStart(int operationId) {
				Logger.i(TAG, "Starting Login operation.");
				if (listener != null) {
					// The caller's onStart receives 0, not the id reported by the operation.
					listener.onStart(0);
				}
			}
			
			@Override
			public void onSuccess(int operationId, Map<String, Object> responseObjects) {
				Logger.i(TAG, "Reset pasword operation seccussed.");
				// When the response map is null or empty, the caller's listener gets neither
				// onSuccess nor onFailure.
				if (responseObjects != null && responseObjects.size() > 0) {
					// Notify listeners.
					if (listener != null) {
						listener.onSuccess(operationId, responseObjects);
					}
				}
			}
			
			@Override
			public void onFailure(int operationId,
					ErrorType errorType, String errorMessage) {
				// Update listeners.
				Logger.i(TAG, "Reset pasword operation failed: " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		});
	}
	

	/**
	 * Starts Login asynchronous operation.
	 * 
	 * @param userName
	 *            The user name (Application User ID).
	 * @param password
	 *            The password (Application User ID).
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void login(final String userName, final String password, final OnCommunicationOperationListener listener) throws IllegalArgumentException {
		// The provider values default to "" rather than null, so LoginOperation always receives
		// strings.
		String iDProviderName = "";
		String iDProviderToken = "";
		IDProviderCredentials iDProviderCredentials = getIDProviderCredentials();
		if (iDProviderCredentials != null) {
			iDProviderName = iDProviderCredentials.getName();
			iDProviderToken = iDProviderCredentials.getToken();
		}
		// Throws only when both the username-and-password pair and the provider pair are
		// incomplete. For example, user "u" with password "" still logs in when a provider name
		// and token are stored, and all four values are passed on.
		if ((TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) && 
				(TextUtils.isEmpty(iDProviderName) || TextUtils.isEmpty(iDProviderToken))) {
			throw new IllegalArgumentException("User and password must be not empty.");
		}
		
		// Creates and executes the Operation.
		CommunicationManager communicationManager = new CommunicationManager();
		// Both sets of credentials go into one operation. Any provider values are sent alongside
		// the username and password.
		LoginOperation loginOperation = new LoginOperation(
				mServerDomain, userName, password, iDProviderName, iDProviderToken);
		communicationManager.doPostAsync(loginOperation, new OnCommunicationOperationListener() {
			
			@Override
			public void onStart(int operationId) {
				Logger.i(TAG, "Starting Login operation.");
				if (listener != null) {
					// As in resetPassword, the caller's onStart receives 0.
					listener.onStart(0);
				}
			}
			
			@Override
			public void onSuccess(int operationId, Map<String, Object> responseObjects) {
				Logger.i(TAG, "Login operation seccussed.");
				// An empty or null response ends the login silently: nothing is stored and the
				// caller is not told.
				if (responseObjects != null && responseObjects.size() > 0) {
					
					//Stores login credentials and token.
					Token token = (Token) responseObjects.get(LoginOperation.OPERATION_RESPONSE_DATA_KEY_TOKEN);
					storeToken(token);
					// The values passed in are stored, even when they are empty after a provider
					// login. In that case getCredentials returns null afterwards and isLogin is
					// false.
					storeCredentials(new Credentials(userName, password));
					
					// The provider credentials are removed after the first successful login, so a
					// later login only succeeds with a username and password.
					clearIDProviderCredentials();
					
					// Notify listeners.
					if (listener != null) {
						listener.onSuccess(operationId, responseObjects);
					}
				}
			}
			
			@Override
			public void onFailure(int operationId,
					ErrorType errorType, String errorMessage) {
				// Update listeners.
				Logger.i(TAG, "Login operation failed: " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		});
	}
	
	/**
	 * Determines if current user is loted in.
	 */
	public boolean isLogin(){
		// Logged in means a non-empty username and password are stored. The token is not checked.
		Credentials storedCredentials = getCredentials();
		if (storedCredentials != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines if registered Identity provider credentials exists.
	 */
	public boolean hasIDProvider(){
		// True only when both the provider name and the provider token are stored and non-empty.
		IDProviderCredentials iDProviderCredentials = getIDProviderCredentials();
		if (iDProviderCredentials != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Logs out current user.
	 */
	public void logOut(){
		// Only preferences are cleared. In-memory caches such as mDriver and mManager remain until
		// release is called.
		cleanStoredPreferencesExceptUsername();
	}
	
	
	/**
	 * Gets Application configurations.
	 *
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getConfigurations(final OnCommunicationOperationListener listener) {
		// With no stored token the exception is thrown on the calling thread, and the listener is
		// never called.
		Token token = getStoredToken();
		if (token != null) {
			
			// Creates and executes the Operation.
			Logger.i(TAG, "Starts getting appliction's configurations.");
			CommunicationManager communicationManager = new CommunicationManager();
			// Unlike most operations, ConfigurationsOperation also receives the Context.
			ConfigurationsOperation configurationsOperation = new ConfigurationsOperation(
					mServerDomain, token.getStringToken(), mContext);
			// The wrapping listener caches the configurations before the caller sees them.
			communicationManager.doPostAsync(configurationsOperation, new ConfigurationsListener(listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	
	/**
	 * Get the Driver's Dashboard for given User ID of Driver, and informs the user by the listener once operation completed.
	 *
	 * @param userId
	 *            The user id, pass null or empty in order to get Tip for requesting/loged in Driver.
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getDashboard(final String userId, final String culture, final OnCommunicationOperationListener listener, boolean doForceRefresh) throws IllegalArgumentException {
		// The token is checked before the caches, so after logOut even a cached dashboard throws.
		Token token = getStoredToken();
		if (token != null) {
			Logger.i(TAG, "Starts getting Driver information for Dashboard.");
			// First cache case: the user's own dashboard, meaning userId is null or empty and no
			// refresh was forced. The listener is called at once on the calling thread with id 0
			// and no null check, so it must be non-null here.
			if (mDriver != null && TextUtils.isEmpty(userId) && !doForceRefresh) {
				listener.onStart(0);
				Map<String, Object> resultCachedMap = new HashMap<String, Object>(2);
				resultCachedMap.put(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_TIP, mTip);
				resultCachedMap.put(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER, mDriver);
				listener.onSuccess(0, resultCachedMap);
			}
			else if (mLastSelectedManagedDriver != null && mLastSelectedManagedDriverId != null && mLastSelectedManagedDriverId.equals(userId) && !doForceRefresh) {
				listener.onStart(0);
				Map<String, Object> resultCachedMap = new HashMap<String, Object>(2);
				resultCachedMap.put(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_TIP, mLastSelectedManagedDriverTip);
				resultCachedMap.put(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER, mLastSelectedManagedDriver);
				listener.onSuccess(0, resultCachedMap);
			}
			else {
				// Creates and executes the Operation.
				CommunicationManager communicationManager = new CommunicationManager();
				// Reached when forced, when nothing matching is cached, or when the cache holds a
				// different managed driver. userId and culture are passed through to the server
				// unchanged.
				DashboardOperation dashboardOperation = new DashboardOperation(
						mServerDomain, token.getStringToken(), userId, culture);
				// The wrapper keeps userId and culture, so it can store the result in the right
				// cache and repeat the same request after logging in again.
				communicationManager.doPostAsync(dashboardOperation, new DashboardListener(userId, culture, listener));
			}
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	
	/**
	 * Gets top Drivers (by High or Low scores), and informs the user by the listener once operation completed.
	 *
	 * @param ouId
	 *            The OU id, or if null returns Top drivers for all OU.
	 * @param fetchCount
	 *            The fetched count of top drivers.
	 * @param includeAll
	 *            Determines if all Top Drivers will be returned or just the top drivers assigned to the manager (flase).
	 * @param highestScores
	 *            Determines if will consider highest scores or lowest.
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getTopDrivers(final String ouId, final int fetchCount, final boolean includeAll, 
			final boolean highestScores, final OnCommunicationOperationListener listener) {
		// There is no cache here, so each call sends a new request.
		Token token = getStoredToken();
		if (token != null) {
			
			// Creates and executes the Operation.
			Logger.i(TAG, "Starts getting top Driver information for TopDrivers.");
			CommunicationManager communicationManager = new CommunicationManager();
			TopDriversOperation topDriversOperation = new TopDriversOperation(
				mServerDomain, token.getStringToken(), ouId, fetchCount, includeAll, highestScores);
			// All arguments are kept in the wrapper so the identical request can be sent again
			// after an automatic login.
			communicationManager.doPostAsync(topDriversOperation, new TopDriversListener(ouId, fetchCount, includeAll, highestScores, listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	
	/**
	 * Find Drivers (by First Name and/or Last Name) in entire Organization Units, or just OU belonging to the user, 
	 * and informs the user by the listener once operation completed.
	 * 
	 * NOTE: This operation uses a separate Communication manager so it can be cancelled.
	 *
	 * @param term
	 *            The search word.
	 * @param ouId
	 *            The OU id.
	 * @param includeAll
	 *            Determines if all found Drivers will be returned or just the found drivers assigned to the manager (flase).
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void findDrivers(final String term, final String ouId, final boolean includeAll, 
			final OnCommunicationOperationListener listener) {
		Token token = getStoredToken();
		if (token != null) {
			
			// Creates and executes the Operation.
			mFindDriversCommunicationManager = new CommunicationManager();
			FindDriversOperation findDriversOperation = new FindDriversOperation(
				mServerDomain, token.getStringToken(), term, ouId, includeAll);
			mFindDriversCommunicationManager.doPostAsync(findDriversOperation, new FindDriversListener(term, ouId, includeAll, listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	/**
	 * Cancels any running Find Drivers connection operation.
	 */
	public void cancelFindingDriversOperation(){
		// Does nothing before the first search or once the search has finished, because isRunning
		// must be true.
		if (mFindDriversCommunicationManager != null && mFindDriversCommunicationManager.isRunning()) {
			mFindDriversCommunicationManager.cancelAnyRunningOperation();
		}
	}
	
	/**
	 * Gets the Manager's Dashboard data, and informs the user by the listener once operation completed.
	 *
	 * @param ouId
	 *            The OU id.
	 * @param includeSubUnits
	 *            Determines if manager must be retrieved for given OU or one of its sub units (hierarchy).
	 * @param doForceRefresh
	 *            Determines if the request must be executed while manager data is already populated and cached.
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getManager(final String ouId, final boolean includeSubUnits, boolean doForceRefresh, final OnCommunicationOperationListener listener) {
		// While a Manager is cached and no refresh is forced, the cached Manager is returned
		// whatever ouId and includeSubUnits are passed. Callers that change the unit must force a
		// refresh. onStart is not called on this path.
		if (mManager != null && !doForceRefresh) {
			Map<String, Object> resultCachedMap = new HashMap<String, Object>(1);
			resultCachedMap.put(ManagerDashboardOperation.OPERATION_RESPONSE_DATA_KEY_MANAGER, mManager);
			if (listener != null) {
				listener.onSuccess(COMMUNICATION_OPERATION_ID_MANAGER_DASHBOARD, resultCachedMap);
			}
		}
		else{
			// The token is only checked on the request path. A cached Manager is still returned
			// after logOut until release clears it.
			Token token = getStoredToken();
			if (token != null) {
				
				// Creates and executes the Operation.
				CommunicationManager communicationManager = new CommunicationManager();
				ManagerDashboardOperation managerDashboardOperation = new ManagerDashboardOperation(
					mServerDomain, token.getStringToken(), ouId, includeSubUnits);
				// The wrapper stores the response in mManager and keeps ouId and includeSubUnits
				// for a retry.
				communicationManager.doPostAsync(managerDashboardOperation, new ManagerDashboardListener(ouId, includeSubUnits, listener));
			}
			else{
				throw new IllegalArgumentException("No stored token has found");
			}
		}
	}
	
	/**
	 * Gets User safety score,
	 * and informs the user by the listener once operation completed.
	 *
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getUserSafetyScore(final OnCommunicationOperationListener listener) {
		Token token = getStoredToken();
		if (token != null) {
			
			// Creates and executes the Operation.
			CommunicationManager communicationManager = new CommunicationManager();
			UserSafetyScore userSafetyScoreOperation = new UserSafetyScore(mServerDomain, token.getStringToken());
			// The caller's listener is passed straight to the manager. With no wrapping listener,
			// an expired token is not retried and its failure reaches the caller unchanged.
			communicationManager.doPostAsync(userSafetyScoreOperation, listener);
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	/**
	 * Gets Trips,
	 * and informs the user by the listener once operation completed.
	 *
	 * @param trips
	 *            The Trips.
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getTrips(List<Trip> trips, final OnCommunicationOperationListener listener) {
		Token token = getStoredToken();
		if (token != null) {
			
			// Creates and executes the Operation.
			Logger.i(TAG, "Starts getting Trips information.");
			CommunicationManager communicationManager = new CommunicationManager();
			// The trips list is passed to the operation as given. The same list object is kept in
			// the wrapper for a retry.
			TripsOperation tripsOperation = new TripsOperation(mContext, mServerDomain, token.getStringToken(), trips);
			communicationManager.doPostAsync(tripsOperation, new TripsListener(trips, listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}

	/**
	 * Gets The Organization Unit Hierarchy, and informs the user by the listener once operation completed.
	 * If the hierarchy is already cached in memory it is returned directly.
	 *
	 * @param listener
	 *            The OnCommunicationOperationListener.
	 */
	public void getOuHierarchy(final OnCommunicationOperationListener listener) {
		Token token = getStoredToken();
		if (token != null) {
			// The cached hierarchy is returned synchronously with the hierarchy id, and onStart is
			// called first. The listener is not null-checked on this path.
			if (mOrganizationUnitHierarchy != null) {
				listener.onStart(COMMUNICATION_OPERATION_ID_OUHIERARCHY);
				Map<String, Object> resultCachedMap = new HashMap<String, Object>(1);
				resultCachedMap.put(OUHierarchyOperation.OPERATION_RESPONSE_DATA_KEY_OUHIERARCHY, mOrganizationUnitHierarchy);
				listener.onSuccess(COMMUNICATION_OPERATION_ID_OUHIERARCHY, resultCachedMap);
			}
			else{
				// Creates and executes the Operation.
				Logger.i(TAG, "Starts getting Ou Hierarchy information.");
				CommunicationManager communicationManager = new CommunicationManager();
				OUHierarchyOperation ouHierarchyOperation = new OUHierarchyOperation(mServerDomain, token.getStringToken());
				// Nothing is cached on failure, so a retry after re-login also reaches this branch
				// and sends a new request.
				communicationManager.doPostAsync(ouHierarchyOperation, new OUHierarchyListener(listener));
			}
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	/**
	 * Null until a hierarchy request succeeds or setOrganizationUnitHierarchy is called. release
	 * sets it back to null.
	 */
	public OrganizationUnitHierarchy getOrganizationUnitHierarchy(){
		return mOrganizationUnitHierarchy;
	}
	
	/**
	 * Replaces the cache and saves its selection and include flag, so the next hierarchy download
	 * restores them. The argument must be non-null.
	 */
	public void setOrganizationUnitHierarchy(OrganizationUnitHierarchy organizationUnitHierarchy){
		mOrganizationUnitHierarchy = organizationUnitHierarchy;
		// The selected unit must be non-null, because its id and name are read while storing.
		storeSelectedSubOrganizationUnit(mOrganizationUnitHierarchy.getSelectedOrganizationUnit());
		storeDoIncludeSubunits(mOrganizationUnitHierarchy.doIncludeSubUnits());
	}
	
	/**
	 * Stores recently used organization unit.
	 * 
	 * @param selectedSubOrganizationUnit
	 */
	private void storeSelectedSubOrganizationUnit(SubOrganizationUnit selectedSubOrganizationUnit){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// The id and name are saved as separate keys. The saved name is only used to rebuild the
		// unit to look up later.
		editor.putLong(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_ID, selectedSubOrganizationUnit.getId());
		editor.putString(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_NAME, selectedSubOrganizationUnit.getName());
		// commit writes to disk before returning, so the next read sees the new value.
		editor.commit();
	}
	
	/**
	 * Get recently used organization unit from @{see Preferences}, if never used returns null.
	 * 
	 * @return the SubOrganizationUnit instance or null.
	 */
	private SubOrganizationUnit getStoredSelectedSubOrganizationUnit(){
		SubOrganizationUnit selectedSubOrganizationUnit = null;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// An id of -1 means no unit has been saved. The name defaults to "".
		long selectedOrganizationUnitId = sharedPreferences.getLong(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_ID, -1);
		String selectedOrganizationUnitName = sharedPreferences.getString(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_NAME, "");
		// Only the id decides whether a unit is returned, so a saved unit with an empty name is
		// still rebuilt.
		if (selectedOrganizationUnitId != -1) {
			selectedSubOrganizationUnit = new SubOrganizationUnit(selectedOrganizationUnitId, selectedOrganizationUnitName);
		}
		return selectedSubOrganizationUnit;
	}
	
	/**
	 * Stores recently doIncludeSubunits.
	 * 
	 * @param doIncludeSubunits
	 */
	private void storeDoIncludeSubunits(boolean doIncludeSubunits){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFERENCES_KEY_RECENTLY_SELECTED_INCLUDE_SUBUNITS, doIncludeSubunits);
		editor.commit();
	}
	
	/**
	 * Get recently used include subunit option from @{see Preferences}, if never used returns true.
	 * 
	 * @return the boolean instance.
	 */
	private boolean getStoredDoIncludeSubunits(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so the first hierarchy after install or logOut includes sub-units.
		return sharedPreferences.getBoolean(PREFERENCES_KEY_RECENTLY_SELECTED_INCLUDE_SUBUNITS, true);
	}
	
	/**
	 * Finds vehicles based on term, organization, and inclusions, and returns list of found vehicles once operation completed or the error if occurred.
	 * 
	 * NOTE: This operation uses a separate Communication manager so it can be cancelled.
	 * 
	 * @param term the searched term
	 * @param organizationUnitId the organization id.
	 * @param includeAll Determines if all Vehicles will be returned or just the vehicles assigned to the manager (flase).
	 * @param listener the OnCommunicationOperationListener instance.
	 */
	public void findVehicles(final String term, final String organizationUnitId, final boolean includeAll, 
			final OnCommunicationOperationListener listener){
		Token token = getStoredToken();
		if (token != null) {
			// Creates and executes the Operation.
			Logger.i(TAG, "Starts getting Find Vehicles information.");
			// As with findDrivers, a new manager replaces the field and only this newest one can
			// be cancelled.
			mFindVehiclesCommunicationManager = new CommunicationManager();
			FindVehiclesOperation findVehiclesOperation = new FindVehiclesOperation(
					mServerDomain, token.getStringToken(), getUserMeasurementUnit(), term, organizationUnitId, includeAll);
			mFindVehiclesCommunicationManager.doPostAsync(findVehiclesOperation, new FindVehiclesListener(term, organizationUnitId, includeAll, listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	/**
	 * Cancels currently Find Vehicles operation.
	 */
	public void cancelFindingVehiclesOperation(){
		// Does nothing when no vehicle search has run or the last one has already finished.
		if (mFindVehiclesCommunicationManager != null && mFindVehiclesCommunicationManager.isRunning()) {
			mFindVehiclesCommunicationManager.cancelAnyRunningOperation();
		}
	}
	
	/**
	 * Determines whether a recently viewed vehicles history is stored in the preferences.
	 */
	public boolean hasRecentlyViewedVehiclesHistory(){
		boolean result = false;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// True only when the key exists and holds a non-empty string. The content is not parsed
		// here.
		if (sharedPreferences.contains(PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES)) {
			String serializedVehiclesList = sharedPreferences.getString(PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES, null);
			if (!TextUtils.isEmpty(serializedVehiclesList)) {
				result = true;
			}			
		}
		return result;
	}
	
	/**
	 * Gets recently viewed vehicles history.
	 */
	public RecentlyViewedVehiclesHistory getRecentlyViewedVehiclesHistory(){
		RecentlyViewedVehiclesHistory recentlyViewedVehiclesHistory;
		
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String serializedVehiclesList = sharedPreferences.getString(PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES, null);
		Logger.i(TAG, "deserializing vehicles: " + serializedVehiclesList);
		// With nothing stored, an empty list is used. Both branches read the limit from
		// mConfigurations, so configurations must already be loaded.
		if (TextUtils.isEmpty(serializedVehiclesList)) {
			recentlyViewedVehiclesHistory = new RecentlyViewedVehiclesHistory(new ArrayList<Vehicle>(), mConfigurations.getLiveFleetMaximumRecentlyViewedHistory());
		}
		else{
			// The anonymous TypeToken subclass keeps the generic type ArrayList<Vehicle>, so Gson
			// builds Vehicle objects rather than maps.
			Type listType = new TypeToken<ArrayList<Vehicle>>(){}.getType();
			// Uses the same date pattern as setRecentlyViewedVehiclesHistory, so stored dates can
			// be read back.
			Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT_UTC).create();
			List<Vehicle> vehicles = gson.fromJson(serializedVehiclesList, listType);
			recentlyViewedVehiclesHistory = new RecentlyViewedVehiclesHistory(vehicles, mConfigurations.getLiveFleetMaximumRecentlyViewedHistory());
		}
		return recentlyViewedVehiclesHistory;
	}
	
	/**
	 * Sets recently viewed vehicles history.
	 */
	public void setRecentlyViewedVehiclesHistory(RecentlyViewedVehiclesHistory recentlyViewedVehiclesHistory){
		List<Vehicle> vehicles = recentlyViewedVehiclesHistory.getVehicles();
		// A null or empty list writes nothing and leaves the stored history as it was. Only logOut
		// removes the stored list.
		if (vehicles != null && vehicles.size() > 0) {
			Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT_UTC).create();
			String newJson = gson.toJson(vehicles);
			
			Logger.i(TAG, "serializing vehicles: " + newJson);
			
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString(PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES, newJson);
			// The whole list is written again on each call, replacing the earlier JSON.
			editor.commit();
		}
	}
	
	/**
	 * Gets For vehicles current location.
	 * 
	 * @param vehicles the vehicles.
	 * @param listener the operation listener.
	 */
	public void getVehiclesLocation(List<Vehicle> vehicles, OnCommunicationOperationListener listener){
		Token token = getStoredToken();
		if (token != null) {
			// Creates and executes the Operation.
			Logger.i(TAG, "Starts getting Find Vehicles information.");
			CommunicationManager communicationManager = new CommunicationManager();
			VehiclesLocationOperation vehiclesLocationOperation = new VehiclesLocationOperation(
					mServerDomain, token.getStringToken(), getUserMeasurementUnit(), vehicles);
			communicationManager.doPostAsync(vehiclesLocationOperation, new VehiclesLocationListener(vehicles, listener));
		}
		else{
			throw new IllegalArgumentException("No stored token has found");
		}
	}
	
	public boolean isSatelliteEnabledInLiveFeet(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Reads false until set, and again after logOut removes the key.
		return sharedPreferences.getBoolean(PREFERENCES_KEY_LIVE_FLEET_SATELLITE_MODE_ENABLED, false);
	}
	
	public void setSatelliteEnabledInLiveFeet(boolean isEnabled){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// commit writes synchronously, so isSatelliteEnabledInLiveFeet returns the new value right
		// after this call.
		editor.putBoolean(PREFERENCES_KEY_LIVE_FLEET_SATELLITE_MODE_ENABLED, isEnabled);
		editor.commit();
	}
	
	public boolean isSatelliteEnabledInTrips(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Independent of the live-fleet flag, and also false until set.
		return sharedPreferences.getBoolean(PREFERENCES_KEY_TRIPS_SATELLITE_MODE_ENABLED, false);
	}
	
	public void setSatelliteEnabledInTrips(boolean isEnabled){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFERENCES_KEY_TRIPS_SATELLITE_MODE_ENABLED, isEnabled);
		editor.commit();
	}
	
	/*******************************************************************************************************************************************
	* 															Private Listeners
	*******************************************************************************************************************************************/
			
	private class DashboardListener implements OnCommunicationOperationListener{

		/**
		 * Wraps the caller's listener for one dashboard request. userId and culture are kept so
		 * the request can be repeated unchanged after an automatic login.
		 */
		private OnCommunicationOperationListener listener;
		/**
		 * Set only when a token expires. It holds the login callback that sends the request again.
		 */
		private OnCommunicationOperationListener autoLoginListener;
		private String userId;
		private String culture;
		
		public DashboardListener(String userId, String culture, OnCommunicationOperationListener listener) {
			this.userId = userId;
			this.culture = culture;
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			// Routes the result by userId. An empty id fills the user's own cache. Any other id
			// fills the managed-driver cache under that id, so a response for "42" makes "42" the
			// cached managed driver.
			if (TextUtils.isEmpty(userId)) {
				// The response must hold a Driver and a Tip under these keys, or the casts throw
				// ClassCastException.
				mDriver = (Driver) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER);
				mTip = (Tip) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_TIP);
			}
			else{
				mLastSelectedManagedDriver = (Driver) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER);
				mLastSelectedManagedDriverTip = (Tip) responseObjects.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_TIP);
				mLastSelectedManagedDriverId = userId;
			}
			Logger.i(TAG, "Successed getting Driver for Dashboard.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			// Only an expired token starts a new login. All other errors go straight to the
			// caller.
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Dashboard data due to invalid Toke, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						// The login's start is only logged, because the caller already received
						// onStart for the first request.
						Logger.i(TAG, "Starting auto login for dashboard.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						// The request is repeated with a forced refresh, so the cache is skipped,
						// and with this same wrapper, so the result is cached and forwarded. If
						// the token expires again, another login starts the same way.
						Logger.i(TAG, "Succesing auto login for dashboard, performing dashboard request.");
						//Performes the operation again.
						getDashboard(userId, culture, DashboardListener.this, true);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for dashboard.");
						// The caller's listener is called here without a null check, so a request
						// that can meet an expired token needs a non-null listener.
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				// Without stored credentials, loginAgain reports failure at once, and the caller
				// gets EXPIRED_REQUEST_TOKEN with a null message.
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Driver for Dashboard: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Forwards top-driver results to the caller unchanged, with no caching. It keeps every request
	 * argument so that, after an expired token and a successful automatic login, getTopDrivers
	 * runs again with the same values and this same wrapper.
	 */
	private class TopDriversListener implements OnCommunicationOperationListener{
		
		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private String ouId;
		private int fetchCount;
		private boolean includeAll;
		private boolean highestScores;
		
		public TopDriversListener(String ouId, int fetchCount, boolean includeAll, boolean highestScores, OnCommunicationOperationListener listener) {
			this.ouId = ouId;
			this.fetchCount = fetchCount;
			this.includeAll = includeAll;
			this.highestScores = highestScores;
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				// The operation's own id is forwarded here, unlike the 0 sent by the login
				// wrappers.
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			Logger.i(TAG, "Successed getting top top Drivers for topDrivers.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			// Same retry rule as the dashboard: an expired token leads to loginAgain, and other
			// failures are passed on.
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Top Drivers data due to invalid Toke, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for topDrivers.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for dashboard, performing dashboard request.");
						//Performes the operation again.
						getTopDrivers(ouId, fetchCount, includeAll, highestScores, TopDriversListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for topDrivers.");
						// The caller's listener is called here without a null check.
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Driver for topDrivers: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Wraps a driver search. On an expired token it logs in again and calls findDrivers with the
	 * same term, unit and flag. That call creates a new search manager, so a later cancel reaches
	 * the retried search.
	 */
	private class FindDriversListener implements OnCommunicationOperationListener{
		
		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private String term;
		private String ouId;
		private boolean includeAll;
		
		public FindDriversListener(String term, String ouId, boolean includeAll, OnCommunicationOperationListener listener) {
			this.term = term;
			this.ouId = ouId;
			this.includeAll = includeAll;
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			Logger.i(TAG, "Successed getting Drivers for findDrivers.");
			// Results are passed through as received. Nothing from a search is cached.
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to Find Drivers data due to invalid Toke, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for topDrivers.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for find drivers, performing find drivers request.");
						//Performes the operation again.
						findDrivers(term, ouId, includeAll, FindDriversListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for findDrivers.");
						// The failure passed on is the login's failure, not the original
						// expired-token error.
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Driver from findDrivers: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Wraps a manager dashboard request. It caches the Manager on success, and on an expired token
	 * it logs in and calls getManager again with a forced refresh so the cache is skipped.
	 */
	private class ManagerDashboardListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private String ouId;
		private boolean includeSubUnits;
		
		public ManagerDashboardListener(String ouId, boolean includeSubUnits, OnCommunicationOperationListener listener) {
			this.ouId = ouId;
			this.includeSubUnits = includeSubUnits;
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			// Stored before the caller is notified, so getManager calls made from the caller's
			// onSuccess already find it cached.
			mManager = (Manager) responseObjects.get(ManagerDashboardOperation.OPERATION_RESPONSE_DATA_KEY_MANAGER);
			Logger.i(TAG, "Successed getting Driver for Manager's Dashboard.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Manager's Dashboard data due to invalid Toke, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for manager's dashboard.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for manager's dashboard, performing dashboard request.");
						//Performes the operation again.
						getManager(ouId, includeSubUnits, true, ManagerDashboardListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for manager's dashboard.");
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Manager for Manager's Dashboard: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}

	/**
	 * Wraps a trips request. It passes results through, and after an expired token it logs in and
	 * sends getTrips again with the same list object.
	 */
	private class TripsListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private List<Trip> trips;
		
		public TripsListener(List<Trip> trips, OnCommunicationOperationListener listener) {
			this.trips = trips;
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			Logger.i(TAG, "Successed getting Trips.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Trips data due to invalid Token, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for Trips.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for trips, performing trips request.");
						//Performes the operation again.
						getTrips(trips, TripsListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for Trips.");
						// Reached when the automatic login fails, including when no credentials
						// are stored.
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Trips: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Wraps a hierarchy request. It caches the downloaded hierarchy, restores the saved selection
	 * and include flag onto it, and after an expired token it logs in and calls getOuHierarchy
	 * again.
	 */
	private class OUHierarchyListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		
		public OUHierarchyListener(OnCommunicationOperationListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			Logger.i(TAG, "Successed getting OU Hierarchy.");
			
			// The cache is filled before the selection is restored, so mOrganizationUnitHierarchy
			// is already non-null while the lookups below use it.
			mOrganizationUnitHierarchy = (OrganizationUnitHierarchy) responseObjects.get(OUHierarchyOperation.OPERATION_RESPONSE_DATA_KEY_OUHIERARCHY);
			
			SubOrganizationUnit recentlyUsedOrganizationUnit = getStoredSelectedSubOrganizationUnit();
			if (recentlyUsedOrganizationUnit != null) {
				// The saved unit is rebuilt only from its id and name. It is replaced by the
				// matching instance from the fresh hierarchy, or by null when that hierarchy no
				// longer holds it.
				recentlyUsedOrganizationUnit = mOrganizationUnitHierarchy.getNewInstanceIfExist(recentlyUsedOrganizationUnit);
				if (recentlyUsedOrganizationUnit != null) {
					mOrganizationUnitHierarchy.setSelectedOrganizationUnit(recentlyUsedOrganizationUnit);
				}
				else{
					// A saved unit that is missing from the new hierarchy falls back to the root
					// unit.
					mOrganizationUnitHierarchy.setSelectedOrganizationUnit(mOrganizationUnitHierarchy.getRootOrganizationUnit());
				}
			}
			else{
				// When no unit was ever saved, the root unit is selected as well.
				mOrganizationUnitHierarchy.setSelectedOrganizationUnit(mOrganizationUnitHierarchy.getRootOrganizationUnit());
			}
			// The saved include flag is restored, or true when none was saved.
			mOrganizationUnitHierarchy.setDoIncludeSubUnites(getStoredDoIncludeSubunits());
			
			// The configured object is written back into the response map, so the map must accept
			// put.
			responseObjects.put(OUHierarchyOperation.OPERATION_RESPONSE_DATA_KEY_OUHIERARCHY, mOrganizationUnitHierarchy);
			
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get OU Hierarchy data due to invalid Token, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for OU Hierarchy.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for OU Hierarchy, performing trips request.");
						//Performes the operation again.
						getOuHierarchy(OUHierarchyListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for OU Hierarchy.");
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting OU Hierarchy: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Wraps a vehicle search. It passes results through, and after an expired token it logs in and
	 * calls findVehicles again. That call replaces the search manager, so
	 * cancelFindingVehiclesOperation reaches the retried search.
	 */
	private class FindVehiclesListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private String term;
		private String organizationUnitId;
		private boolean includeAll;
		
		public FindVehiclesListener(String term, String organizationUnitId, boolean includeAll, OnCommunicationOperationListener listener) {
			this.listener = listener;
			this.term = term;
			this.organizationUnitId = organizationUnitId;
			this.includeAll = includeAll;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			Logger.i(TAG, "Successed getting Find Vehicles.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Find Vehicles data due to invalid Token, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for Find Vehicles.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for Find Vehicles, performing trips request.");
						//Performes the operation again.
						findVehicles(term, organizationUnitId, includeAll, FindVehiclesListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for Find Vehicles.");
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting Find Vehicles: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
	}
	
	/**
	 * Wraps a vehicle location request. It passes results through, and after an expired token it
	 * logs in and calls getVehiclesLocation again with the same vehicles list.
	 */
	private class VehiclesLocationListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener listener;
		private OnCommunicationOperationListener autoLoginListener;
		private List<Vehicle> vehicles;
		
		public VehiclesLocationListener(List<Vehicle> vehicles, OnCommunicationOperationListener listener) {
			this.listener = listener;
			this.vehicles = vehicles;
		}
		
		@Override
		public void onStart(int operationId) {
			if (listener != null) {
				listener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			// Nothing from a location response is cached.
			Logger.i(TAG, "Successed getting vehicle location.");
			if (listener != null) {
				listener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get vehicle location data due to invalid Token, performing login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for vehicle location.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for vehicle location, performing trips request.");
						//Performes the operation again.
						getVehiclesLocation(vehicles, VehiclesLocationListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed to auto login for vehicle location.");
						listener.onFailure(operationId, errorType, errorMessage);
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting vehicle location: " + errorType + " " + errorMessage);
				if (listener != null) {
					listener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
	}

	/**
	 * Wraps a configurations request. It caches the Configurations on success and retries after an
	 * expired token. Unlike the other wrappers, it checks the caller's listener for null on every
	 * path, including a failed automatic login.
	 */
	private class ConfigurationsListener implements OnCommunicationOperationListener{

		private OnCommunicationOperationListener clientListener;
		private OnCommunicationOperationListener autoLoginListener;
		
		public ConfigurationsListener(OnCommunicationOperationListener listener) {
			this.clientListener = listener;
		}
		
		@Override
		public void onStart(int operationId) {
			if (clientListener != null) {
				clientListener.onStart(operationId);
			}
		}

		@Override
		public void onSuccess(int operationId, Map<String, Object> responseObjects) {
			// Cache the retrieved configurations.
			mConfigurations = (Configurations) responseObjects.get(ConfigurationsOperation.OPERATION_RESPONSE_DATA_KEY_CONFIGURATIONS);
			
			if (clientListener != null) {
				clientListener.onSuccess(operationId, responseObjects);
			}
		}

		@Override
		public void onFailure(int operationId,
				ErrorType errorType, String errorMessage) {
			if (errorType == ErrorType.EXPIRED_REQUEST_TOKEN) {
				Logger.i(TAG, "Faild to get Configurations to invalid Token, performing auto login.");
				autoLoginListener = new OnCommunicationOperationListener() {
					
					@Override
					public void onStart(int operationId) {
						Logger.i(TAG, "Starting auto login for configurations.");
					}
					
					@Override
					public void onSuccess(int operationId, Map<String, Object> responseObjects) {
						Logger.i(TAG, "Succesing auto login for configurations, performing configurations request.");
						
						// Performes the operation again.
						getConfigurations(ConfigurationsListener.this);
					}
					
					@Override
					public void onFailure(int operationId, ErrorType errorType, String errorMessage) {
						Logger.i(TAG, "Failed auto login for configurations.");
						// A null listener is allowed here, because each call is guarded.
						if (clientListener != null) {
							clientListener.onFailure(operationId, errorType, errorMessage);
						}
					}
				};
				
				loginAgain(autoLoginListener);
			}
			else{
				Logger.i(TAG, "Failed getting configurations : " + errorType + " " + errorMessage);
				if (clientListener != null) {
					clientListener.onFailure(operationId, errorType, errorMessage);
				}
			}
		}
	}

	
	/**
	 * Logs in again with the stored credentials, for a request whose token has expired. After an identity
	 * provider login none are stored, so that login fails and the screen asks for a new one.
	 */
	private void loginAgain(OnCommunicationOperationListener autoLoginListener) {
		Credentials storedCredentials = getCredentials();
		if (storedCredentials == null) {
			// No request is sent. The callback's onFailure runs synchronously with the login id,
			// an expired-token type and a null message.
			autoLoginListener.onFailure(COMMUNICATION_OPERATION_ID_LOGIN, ErrorType.EXPIRED_REQUEST_TOKEN, null);
			return;
		}
		// The public login stores the new token on success, and that token is what the repeated
		// request then reads. A failed login reaches the callback's onFailure.
		login(storedCredentials.getUserName(), storedCredentials.getPassword(), autoLoginListener);
	}
	
	/*******************************************************************************************************************************************
	* 															Private Preferences
	*******************************************************************************************************************************************/
	
	/**
	 * Stores credentials and login time to the preferences.
	 */
	private void storeCredentials(Credentials credentials) {
		// Also records the login time, so getLogedInDate shows when the last successful login
		// happened.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		editor.putString(PREFERENCES_KEY_CREDENTIALS_USERNAME, credentials.getUserName());
		editor.putString(PREFERENCES_KEY_CREDENTIALS_PASSWORD, credentials.getPassword());
		editor.putLong(PREFERENCES_KEY_LOGIN_TIMESTAMP, System.currentTimeMillis());
		
		// commit is synchronous, so isLogin and loginAgain see the new values as soon as this
		// returns.
		editor.commit();
	}
	
	/**
	 * Gets credentials from the preferences.
	 */
	private Credentials getCredentials(){
		Credentials credentials = null;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String username = sharedPreferences.getString(PREFERENCES_KEY_CREDENTIALS_USERNAME, "");
		String password = sharedPreferences.getString(PREFERENCES_KEY_CREDENTIALS_PASSWORD, "");
		// Both values must be non-empty. After logOut the password is gone, so this returns null
		// even though the username is still stored.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			credentials = new Credentials(username, password);
		}
		return credentials;
	}
	
	/**
	 * Stores Identity provider credentials to the preferences.
	 */
	public void storeIDProviderCredentials(IDProviderCredentials credentials) {
		// The credentials must be non-null. They are stored until the next successful login, which
		// removes them.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		editor.putString(PREFERENCES_KEY_ID_PROVIDER_NAME, credentials.getName());
		editor.putString(PREFERENCES_KEY_ID_PROVIDER_TOKEN, credentials.getToken());
		
		editor.commit();
	}
	
	/**
	 * Gets Identity provider credentials from the preferences.
	 */
	private IDProviderCredentials getIDProviderCredentials(){
		IDProviderCredentials credentials = null;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String name = sharedPreferences.getString(PREFERENCES_KEY_ID_PROVIDER_NAME, "");
		String token = sharedPreferences.getString(PREFERENCES_KEY_ID_PROVIDER_TOKEN, "");
		// Both the name and the token must be non-empty, or login treats the provider as absent.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)) {
			credentials = new IDProviderCredentials(name, token);
		}
		return credentials;
	}
	
	/**
	 * Stores authorization Token to the preferences.
	 */
	private void storeToken(Token token) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		// The token must be non-null, which login's onSuccess assumes of the response. Its
		// measurement unit must also be non-null, because its code is read below.
		editor.putString(PREFERENCES_KEY_TOKEN_TOKEN_STRING, token.getStringToken());
		editor.putString(PREFERENCES_KEY_TOKEN_USER_FIRST_NAME, token.getFirstName());
		editor.putString(PREFERENCES_KEY_TOKEN_USER_LAST_NAME, token.getLastName());
		editor.putBoolean(PREFERENCES_KEY_TOKEN_USER_IS_DRIVER, token.isDriver());
		editor.putBoolean(PREFERENCES_KEY_TOKEN_USER_IS_MANAGER, token.isManager());
		// The unit is stored as its integer code and turned back into a MeasurementUnit by
		// getStoredToken.
		editor.putInt(PREFERENCES_KEY_TOKEN_USER_MEASUREMENT_UNIT, token.getMeasurementUnit().getCode());
		editor.putString(PREFERENCES_KEY_TOKEN_USER_LANGUAGE, token.getLanguage());
		editor.putBoolean(PREFERENCES_KEY_TOKEN_USER_IS_PRIVACY_MODE, token.isPrivacyMode());
		
		editor.commit();
	}
	
	/**
	 * Gets authorization Token from the preferences.
	 */
	private Token getStoredToken(){
		Token token = null;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String tokenString = sharedPreferences.getString(PREFERENCES_KEY_TOKEN_TOKEN_STRING, "");
		String firstName = sharedPreferences.getString(PREFERENCES_KEY_TOKEN_USER_FIRST_NAME, "");
		String lastName = sharedPreferences.getString(PREFERENCES_KEY_TOKEN_USER_LAST_NAME, "");
		boolean isDriver = sharedPreferences.getBoolean(PREFERENCES_KEY_TOKEN_USER_IS_DRIVER, false);
		boolean isManager = sharedPreferences.getBoolean(PREFERENCES_KEY_TOKEN_USER_IS_MANAGER, false);
		// A missing code falls back to the default unit's code, so the lookup always receives a
		// code.
		MeasurementUnit measurementUnit = MeasurementUnit.getMeasurementUnitByCode(sharedPreferences.getInt(PREFERENCES_KEY_TOKEN_USER_MEASUREMENT_UNIT, MeasurementUnit.getDefaultMeasurementUnit().getCode()));
		String language = sharedPreferences.getString(PREFERENCES_KEY_TOKEN_USER_LANGUAGE, Token.DEFAULT_LANGUAGE);
		boolean isPrivacyMode = sharedPreferences.getBoolean(PREFERENCES_KEY_TOKEN_USER_IS_PRIVACY_MODE, false);
		
		// Only the token string and the two names decide whether a Token is returned. The flags,
		// unit and language fall back to their defaults. After logOut the token string is gone, so
		// this returns null and every request method throws.
		if (!TextUtils.isEmpty(tokenString)
				&& !TextUtils.isEmpty(firstName)
				&& !TextUtils
				.isEmpty(lastName)) {
			token = new Token(tokenString, firstName, lastName,
					isDriver, isManager, measurementUnit, language, isPrivacyMode);
		}
		return token;
	}
	
	/**
	 * Cleans credentials and token from preferences. 
	 * Note: user is not removed, the only password will be deleted.
	 */
	private void cleanStoredPreferencesExceptUsername(){
		// Keeps the username, login timestamp, provider credentials, launch id and privacy-mode
		// flag. Without the token string, getStoredToken returns null, so isPrivacyMode still
		// reads false.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		
		editor.remove(PREFERENCES_KEY_CREDENTIALS_PASSWORD);
		editor.remove(PREFERENCES_KEY_TOKEN_TOKEN_STRING);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_FIRST_NAME);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_LAST_NAME);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_IS_DRIVER);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_IS_MANAGER);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_MEASUREMENT_UNIT);
		editor.remove(PREFERENCES_KEY_TOKEN_USER_LANGUAGE);
		editor.remove(PREFERENCES_KEY_RECENTLY_VIEWED_VEHICLES);
		editor.remove(PREFERENCES_KEY_RECENTLY_SELECTED_INCLUDE_SUBUNITS);
		editor.remove(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_ID);
		editor.remove(PREFERENCES_KEY_RECENTLY_SELECTED_ORGANIZATION_UNIT_NAME);
		editor.remove(PREFERENCES_KEY_LIVE_FLEET_SATELLITE_MODE_ENABLED);
		editor.remove(PREFERENCES_KEY_TRIPS_SATELLITE_MODE_ENABLED);
		editor.commit();
	}
	
	/**
	 * Removes identity provider credentials if exists.
	 */
	public void clearIDProviderCredentials(){
		// Called by login after each success, and also callable directly to drop a pending
		// provider login.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.remove(PREFERENCES_KEY_ID_PROVIDER_NAME);
		editor.remove(PREFERENCES_KEY_ID_PROVIDER_TOKEN);
		editor.commit();
	}
	
	/**
	 * Gets the trip start time stamp.
	 */
	public long getTripStartTimeStamp(){
		// Held only in memory. It is lost when the process ends and is not reset by release.
		return _tripStartTimeStamp;
	}

	/**
	 * Sets the trip start time stamp.
	 */
	public void setStartTimeStamp(long startTimeStamp) {
		// Any positive value makes isOpenedForMap return true.
		this._tripStartTimeStamp = startTimeStamp;
	}
	
	/**
	 * Checks whether a trip start time stamp is set.
	 */
	public boolean isOpenedForMap() {
		// Zero and negative values both count as not set.
		if(_tripStartTimeStamp <= 0){
			return false;
		}else{
			return true;
		}
	}
	
	public void setOpenedForMapOff() {
		// Resets to the same 0 the field starts with, so isOpenedForMap returns false.
		_tripStartTimeStamp = 0;
	}
		
	/**
	 * Stores Asimov launch ID into SharedPreferences.
	 * 
	 * @param asimovLaunchId the launch id.
	 * 
	 */	
	public void storeAsimovLaunchId(long asimovLaunchId){
		// Stored as a long and not removed by logOut.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(PREFERENCES_KEY_ASIMOV_LAUNCH_ID, asimovLaunchId);
		editor.commit();
	}
	
	/**
	 * gets Asimov launch ID from SharedPreferences.
	 * 
	 * @return the launch id, if was not receive return 0.
	 * 
	 */	
	public long getAsimovLaunchId(){
		// Returns 0 when no id was ever stored.
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getLong(PREFERENCES_KEY_ASIMOV_LAUNCH_ID, 0);
	}
}
