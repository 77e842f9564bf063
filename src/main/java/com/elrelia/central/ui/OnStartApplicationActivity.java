package com.elrelia.central.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.IDProviderCredentials;
import com.lanviza.sdk.LanviZa;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry activity. After an optional splash it goes to ElreLiaActivity when logged in, tries an
 * identity provider login when one is stored, or starts LoginActivity for a result.
 */
public class OnStartApplicationActivity extends Activity implements
OnCommunicationOperationListener {

	/**
	 * onActivityResult matches this code to LoginActivity's result.
	 */
	private static final int LOGIN_ACTIVITY_CODE = 1;
	public static final String ACTIVITY_KEY_ID_PROVIDER_NAME = "id_provider_name";
	public static final String ACTIVITY_KEY_ID_PROVIDER_TOKEN = "id_provider_token";

	// This flag is for notifying the application not to show a splash screen.
	public static final String ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN = "activity_key_boolean_do_not_show_splash_screen";

	// This is the key name of the trip start time.
	public static final String KEY_LONG_TRIP_START_TIME = "trip_start_time";

	/**
	 * Set by a back press during the splash so that the delayed step finishes instead of going on
	 * to login.
	 */
	private volatile boolean mIsBackPressed = false;

	private class SplashScreenLoader extends
	AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeping for 3 seconds for the splash screen to stay longer showing.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// An interrupted sleep only ends the splash early.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final  Void result) {
			// Runs on the UI thread after the delay. Back may already have been pressed by then,
			// so the flag decides.
			if(OnStartApplicationActivity.this.mIsBackPressed == true) {
				// If the user pressed on back, this task will result in that the activity will have finished.
				OnStartApplicationActivity.this.finish();
			}else {
				OnStartApplicationActivity.this.checkIfUserLoginAndContinue();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanviZa.onActivityCreated(this);		
		super.onCreate(savedInstanceState);
		Bugsnag.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// For showing an introducing splash screen for the application.
		setContentView(R.layout.activity_splash_screen);

		final DataManager dataManager = DataManager.getInstance(getApplicationContext());

		// Check if the application was opened through a view link carrying identity provider data.
		final Intent intent = getIntent();
		if(intent.getAction() == Intent.ACTION_VIEW) {
			// Need to log out of any previous session and save the SAML token for further
			// identity authentication with the server.
			final Uri responseUriData = intent.getData();
			Map<String, List<String>> queryStringParameters = new HashMap<String, List<String>>();
			final String urlString = responseUriData.toString();
			// Only the text between the first and second '?' is parsed. Example: "...?b=1&b=2&c"
			// gives b -> ["1", "2"] and c -> [""], and only the first value is read below.
			final String[] urlStringParts = urlString.split("\\?");

			if (urlStringParts.length > 1)
			{
				final String query = urlStringParts[1];

				for (final String param : query.split("&"))
				{
					final String[] pair = param.split("=");
					String key = null;
					String value = null;
					try {
						// Keys are URL-decoded here; values stay encoded. In "x=1=2" the value
						// kept is "1". A pair whose key fails to decode is skipped.
						key = URLDecoder.decode(pair[0], "UTF-8");              
						if (pair.length > 1) {
							value = pair[1];
						}
						else {
							value = "";
						}        
						List<String> values = queryStringParameters.get(key);
						if (values == null) {
							values = new ArrayList<String>();  
							queryStringParameters.put(key, values);
						}
						values.add(value);
					} catch (Exception e) {
					}
				}  
			}

			// A link without these parameters leaves them empty: no credentials are kept, and the
			// login screen follows.
			final String customerName = queryStringParameters.containsKey("CustomerName") ? queryStringParameters.get("CustomerName").get(0) : "";
			// Turn '+' into spaces before decoding, then strip encoded line breaks.
			String samlToken = queryStringParameters.containsKey("SAMLResponse") ? queryStringParameters.get("SAMLResponse").get(0) : "";
			try {
				samlToken = samlToken.replace("+", " ");
				samlToken = URLDecoder.decode(samlToken, "UTF-8");
				samlToken = samlToken.replace("%0D%0A", "");
			} catch(Exception e) {
				// A token that can't be decoded is not stored.
				samlToken = null;
			}
			// A null token is stored as it is. Logging out afterwards makes the link start a new
			// login instead of reusing a previous session.
			dataManager.storeIDProviderCredentials(new IDProviderCredentials(customerName, samlToken));
			dataManager.logOut();
		}else {
			// Any start that is not a view link drops stored identity provider credentials, so
			// only a link can set them up.
			dataManager.clearIDProviderCredentials();
		}
		// A missing extra counts as false, so the splash is shown by default.
		final boolean doShowSplashScreen = !intent.getBooleanExtra( OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN , false) ? true: false;
		
		// Check if the application needs to show the splash screen, or to skip it for not showing to the user.
		if( doShowSplashScreen ) {
			final SplashScreenLoader loader = new SplashScreenLoader();
			loader.execute();
		}else {
			checkIfUserLoginAndContinue();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and result codes leave this activity as it is.
		if (requestCode == LOGIN_ACTIVITY_CODE ) {
			switch (resultCode ){
			case Activity.RESULT_OK:
				final Intent activityLanuncherIntent = new Intent(
						getApplicationContext(), ElreLiaActivity.class);
				startActivity(activityLanuncherIntent);
				finish();
				break;
			case Activity.RESULT_CANCELED:
				final DataManager dataManager = DataManager.getInstance(getApplicationContext());
				// Backing out of login ends the application: DataManager is released before this
				// activity finishes.
				dataManager.release();
				// finish the OnStartApplication activity as an indication of that the application finished running.
				finish();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		LanviZa.onBackPressed(this);		
		// Override the OnStartApplicationActivity onBackPressed to support the case of when the user press the back button.
		mIsBackPressed = true;
		// The flag is set before super so that a splash still running sees it when the delay ends.
		super.onBackPressed();
	}
	
	private void checkIfUserLoginAndContinue() {
		final DataManager dataManager = DataManager.getInstance(getApplicationContext());
		if (dataManager.isLogin()) {
			final Intent intent = new Intent(getApplicationContext(),
					ElreLiaActivity.class);
			startActivity(intent);
			finish();
		} else if (dataManager.hasIDProvider()) {
			// Empty user name and password; this path is reached only when hasIDProvider() is
			// true.
			dataManager.login("", "", this);
		} else
		{
			final Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivityForResult(intent, LOGIN_ACTIVITY_CODE);
		}
	}

	@Override
	public void onStart(final int operationId) {
		Toast toast = Toast.makeText(this, "Login process has been started.", Toast.LENGTH_SHORT);
		toast.show();
		LanviZa.onShow(toast);
	}

	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		// Successfully logged in with the ID provider.
		final Intent intent = new Intent(getApplicationContext(),
				ElreLiaActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType,
			String errorMessage) {
		// A failed identity provider login only shows a toast; this activity neither finishes nor
		// starts LoginActivity.
		if (errorType == CommunicationManager.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
			Toast toast = Toast.makeText(this, "Login Failed due to internal error.", Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		}
		else if (errorType == CommunicationManager.ErrorType.INVALID_REQUEST_PARAMETERS) {
			final Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		}
		else if (errorType == CommunicationManager.ErrorType.NO_CONNECTIVITY) {
			final Toast toast = Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		LanviZa.onDispatchKeyEvent(ev);
		return super.dispatchKeyEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LanviZa.onDispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isTaskRoot() {
		if (LanviZa.isTaskRoot(this)) {
			return true;
		}

		return super.isTaskRoot();
	}

	@Override
	protected void onPause() {
		LanviZa.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LanviZa.onActivityResumed(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		LanviZa.onActivityStop(this);
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		LanviZa.startActivity(this, intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		LanviZa.startActivityForResult(this, intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}
}
