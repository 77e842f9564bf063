/*
 * Holds the app's launch behind a terms notice and tester authentication, then hands off to the
 * real main activity named in this activity's manifest meta-data. onResume drives the flow: the
 * notice shows until acceptance is stored in this activity's preferences, then
 * checkAccountAndContinue picks hashed-email checking, direct continuation, or authentication of a
 * device account. Both network callbacks end in uploadPendingEvents, which may schedule queued
 * uploads and then calls launchMainActivity. Authentication failures show a dialog whose only
 * button finishes the activity. The progressDialog field is shared: startAuthentication creates it
 * and dismissProgress clears it.
 */
package com.lanviza.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.lanviza.Constants;
import com.lanviza.ProjectInfo;
import com.lanviza.http.HttpCallback;
import com.lanviza.http.RequestParams;
import com.lanviza.net.ApiClient;
import com.lanviza.offline.BackgroundUploader;
import com.lanviza.sdk.LanviZa;
import com.lanviza.sdk.actions.Action;
import com.lanviza.util.AccountUtils;
import com.lanviza.util.DialogFactory;
import com.lanviza.net.NetworkUtils;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;

/**
 * Launcher-style activity whose work happens in onResume, so the flow runs again whenever the user
 * comes back to it, for example after adding an account in system settings.
 */
public class WelcomeActivity extends Activity {
	
	/**
	 * Handles the server's answer to the hashed-email check. On success the body must be JSON with
	 * an "email" field, and that address is then authenticated. A transport error, a non-JSON body
	 * or a missing field all lead to the same exit dialog.
	 */
	private HttpCallback emailCallback = new HttpCallback() {

		@Override
		public void onResult(byte[] responseBody, Throwable error) {

			if (null != error) {
				dismissProgress();
				showExitDialog("There was a problem authenticating you. The email address you used did not match any of our authorized testers.");
				return;
			}
			
			try {

				// The bytes are decoded with the platform default charset. A null body with no
				// error throws here and is caught below like any other parse failure.
				JSONObject json = new JSONObject(new String(responseBody));

				String email = json.getString("email");

				// startAuthentication opens the spinner and sends the login request, so
				// loginCallback continues the flow from here.
				startAuthentication(email);

			} catch (Exception e) {
				dismissProgress();
				showExitDialog("There was a problem authenticating you. The email address you used did not match any of our authorized testers.");
			}
		}

		@Override
		public void onProgress(long progress, long total) {
			
		}
	};

	/**
	 * Handles the tester login result. The spinner is closed first on both paths. An error is
	 * logged and ends in the exit dialog. Success moves on to uploadPendingEvents, which launches
	 * the main activity.
	 */
	private HttpCallback loginCallback = new HttpCallback() {

		@Override
		public void onResult(byte[] responseBody, Throwable error) {

			dismissProgress();
			
			if (null != error) {
				// The body is checked for null because an error can arrive without one, and new
				// String(null) would throw inside the callback.
				String content = (null == responseBody) ? "" : new String(responseBody);
				Log.e("TESTFAIRYSDK", "Authentication error: "
						+ error.getMessage() + ", " + content);
				showExitDialog("There was a problem authenticating you. The email address you used did not match any of our authorized testers.");
				return;
			}

			uploadPendingEvents();
		}

		@Override
		public void onProgress(long progress, long total) {
			
		}
	};

	/**
	 * Spinner shown while authentication is in flight. It is non-null only between
	 * startAuthentication and dismissProgress.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Stores acceptance before continuing, so later onResume calls skip the notice and go straight
	 * to the account check.
	 */
	private DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			markTosAccepted();
			checkAccountAndContinue();
		}
	};

	/**
	 * Declining stores nothing, so the notice appears again the next time this activity resumes.
	 */
	private DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Back or an outside touch on the cancelable notice is handled like "No": the activity
	 * finishes and acceptance stays unset.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	/**
	 * Every path through this method ends in launchMainActivity. Without a network connection the
	 * uploader is never built. Otherwise the pending count decides only whether an upload is
	 * scheduled first.
	 */
	final void uploadPendingEvents() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Log.v("TESTFAIRYSDK", "Not connected to network, skipping event upload");
			launchMainActivity();
			return;
		}

		// The uploader is built from the SDK singleton's device data and the shared app state
		// provider. The same object is queried for its count and asked to schedule.
		BackgroundUploader fileSystem = new BackgroundUploader(this,
				LanviZa.getInstance().getDeviceData(),
				LanviZa.APP_STATE_PROVIDER);

		Log.v("TESTFAIRYSDK", "There are " + fileSystem.pendingCount()
				+ " files waiting to be uploaded");

		// Both branches launch the main activity; the upload is only scheduled here and is not
		// awaited before the launch.
		if (0 == fileSystem.pendingCount()) {

			// Nothing to upload, launch the application
			Log.v("TESTFAIRYSDK", "No anonymous events waiting");
			launchMainActivity();

		} else {

			// schedule upload of previous sessions
			fileSystem.scheduleUpload();

			// user can resume his experience now
			launchMainActivity();

		}
	}

	/**
	 * Initializes the SDK singleton with this activity before any session or option lookups, which
	 * the later methods depend on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LanviZa.getInstance().initialize(this);

		// If this activity was started from the launcher with ACTION_MAIN but is not the root of
		// its task, it finishes at once instead of running the flow a second time.
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			// The action is null-checked before equals, because an intent may carry no action.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w("TESTFAIRYSDK", "isTaskRoot returned false, finishing early");
				finish();
				return;
			}
		}

		// An "expire" extra carries a serialized Action that is shown instead of the normal flow.
		// onResume checks the same extra and returns early, so no notice or authentication
		// follows.
		if (getIntent().hasExtra("expire")) {
			Action expire = (Action) getIntent().getSerializableExtra("expire");
			expire.show(this);
		}

	}

	/**
	 * The "no-tos" session flag bypasses the notice entirely, whatever the stored acceptance value
	 * is.
	 */
	private boolean isTosSkipped() {
		LanviZa instance = LanviZa.getInstance();
		ProjectInfo session = instance.getSessionAsset();
		return session.hasFlag("no-tos");
	}

	/**
	 * When the options ask for tester email verification, checkAccountAndContinue takes the
	 * hashed-email path before any tester-id or account checks.
	 */
	private boolean useHashedEmails() {
		LanviZa instance = LanviZa.getInstance();
		return instance.getOptions().isTesterEmailVerifyNeeded();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Must mirror the check in onCreate so the expire action is not covered by the notice or
		// account dialogs.
		if (getIntent().hasExtra("expire")) {
			return;
		}

		if (isTosSkipped()) {
			checkAccountAndContinue();
			return;
		}

		// getPreferences is scoped to this activity's class. markTosAccepted writes the same key
		// to the same file, so the two stay paired.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (!preferences.getBoolean(Constants.TOS_ACCEPTED_KEY, false)) {
			showWelcomeDialog();
		} else {
			checkAccountAndContinue();
		}
	}

	/**
	 * Non-cancelable dialog whose Continue button runs the account check again. It is built on the
	 * calling thread and shown through runOnUiThread.
	 */
	private void showMessageDialog(String message) {
		AlertDialog.Builder builder = DialogFactory.createBuilder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkAccountAndContinue();
			}
		});
		final AlertDialog alert = builder.create();

		// since this can be called from the background thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert.show();
			}
		});
	}

	/**
	 * Non-cancelable, so the only way out is Exit, which finishes the activity. It is called from
	 * the HTTP callbacks, hence the show is posted to the UI thread.
	 */
	final void showExitDialog(String message) {
		AlertDialog.Builder builder = DialogFactory.createBuilder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		final AlertDialog alert = builder.create();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert.show();
			}
		});
	}

	/**
	 * Resetting the field lets the next startAuthentication create a fresh spinner and makes a
	 * repeated dismiss see null.
	 */
	final void dismissProgress() {
		DialogFactory.dismiss(progressDialog);
		progressDialog = null;
	}

	/**
	 * Accounts of the SDK's own account type are used when any exist. Only when that list is empty
	 * does the method fall back to every account type, selected by passing null. The names are
	 * hashed and joined, then sent with the project and build ids to the session's endpoint, and
	 * emailCallback takes the result. No spinner is opened here. With no accounts at all, an empty
	 * string is sent.
	 */
	private void sendHashedEmails() {
		List accounts = AccountUtils.getAccountsByType(this, "com.lanviza.app");

		if (accounts.isEmpty()) {
			accounts = AccountUtils.getAccountsByType(this, null);
		}

		ProjectInfo session = LanviZa.getInstance().getSessionAsset();

		ApiClient http = new ApiClient(session.getServerEndpoint());

		String hashedEmails = joinHashedEmails(accounts);
		// Ids are sent as decimal strings, so a build id of 56 is sent as "56".
		String buildId = String.valueOf(session.getBuildId());
		String  projectId = String.valueOf(session.getProjectId());

		RequestParams params = new RequestParams();
		params.put("hashedEmails", hashedEmails);
		params.put("projectId", projectId);
		params.put("buildId", buildId);

		http.validateHashedEmails(params, emailCallback);
	}

	/**
	 * Sends the chosen address with a dash-joined token to the session's server. For example,
	 * tester 12, project 34, build 56 and key k give "12-34-56-k". loginCallback handles the
	 * outcome.
	 */
	private void sendAuthRequest(String email) {
		ProjectInfo session = LanviZa.getInstance().getSessionAsset();

		ApiClient http = new ApiClient(session.getServerEndpoint());

		String tokenString = session.getTesterId() + "-" +
				session.getProjectId() + "-" +
				session.getBuildId() + "-" +
				session.getTokenKey();

		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("token", tokenString);

		http.authenticateTester(params, loginCallback);
	}

	/**
	 * The spinner is always created and the request is always sent, but the spinner is only shown
	 * while the activity is not finishing. Later dismissal goes through dismissProgress in
	 * loginCallback or emailCallback.
	 */
	final void startAuthentication(String email) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		// Max 0 together with indeterminate mode gives a plain spinner with no progress count.
		progressDialog.setMax(0);
		progressDialog.setIcon(getIconDrawable());
		progressDialog.setMessage("Please Wait..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		if (!isFinishing()) {
			progressDialog.show();
		}

		sendAuthRequest(email);
	}

	/**
	 * Each name is lowercased before hashing, so "A@x" and "a@x" give the same hash. Hashes are
	 * joined with commas and no trailing comma, so ["A@x","b@y"] becomes md5("a@x") + "," +
	 * md5("b@y"). An empty list returns "". Elements must be Strings, or the cast throws.
	 */
	private String joinHashedEmails(List accounts) {
		String s = "";
		if (accounts.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(md5(((String) accounts.get(0)).toLowerCase()));
			for (int i = 1; i < accounts.size(); i++) {
				builder.append(",");
				builder.append(md5(((String) accounts.get(i)).toLowerCase()));
			}
			s = builder.toString();
		}
		return s;
	}

	/**
	 * Returns the digest as lowercase hex, two characters per byte. On any failure the error is
	 * logged and "" is returned, so callers receive an empty string rather than an exception.
	 */
	private String md5(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same text could hash differently
			// under another default.
			byte[] array = md.digest(message.getBytes());
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits and substring keeps the last two,
				// preserving a leading zero. For example, byte 0x0A gives 0x10A, then "10a", then
				// "0a".
				stringBuffer.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return stringBuffer.toString();
		} catch (Throwable th) {
			Log.e("TESTFAIRYSDK", "md5 Exception " + th.getMessage());
		}
		return "";
	}

	/**
	 * Checks run in a fixed order, and the first match returns. Email verification comes first,
	 * then a positive tester id, then the "anonymous" flag, then the number of device accounts.
	 * One account is authenticated directly, none continues anonymously, and several open a
	 * picker.
	 */
	final void checkAccountAndContinue() {
		ProjectInfo session = LanviZa.getInstance().getSessionAsset();

		if (useHashedEmails()) {
			sendHashedEmails();
			return;
		}

		// Only ids above zero count as a known tester. Zero or negative ids fall through to the
		// anonymous and account checks.
		if (0 < session.getTesterId()) {
			uploadPendingEvents();
			return;
		}

		Log.v("TESTFAIRYSDK", "This is an anonymous build, checking accounts");

		// Builds flagged "anonymous" never read device accounts and go straight to upload and
		// launch.
		if (session.hasFlag("anonymous")) {
			uploadPendingEvents();
			return;
		}

		// Unlike sendHashedEmails, this path always lists every account type, selected by passing
		// null.
		List accounts = AccountUtils.getAccountsByType(this, null);
		final int accountCount = accounts.size();

		if (1 == accountCount) {
			Log.d("TESTFAIRYSDK", Constants.AUTHENTICATING_ACCOUNT_MESSAGE);
			startAuthentication((String) accounts.get(0));
		} else if (0 == accountCount) {
			Log.d("TESTFAIRYSDK", "No accounts available on the device, continuing as an anonymous session");
			uploadPendingEvents();
		} else {

			AlertDialog.Builder builder = DialogFactory.createBuilder(this);
			builder.setTitle(Constants.SELECT_ACCOUNT_TITLE);
			builder.setCancelable(false);

			// Rows keep list order: accounts first, then the optional add-account entry. The click
			// index maps straight onto them.
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			Iterator<String> accountIterator = accounts.iterator();

			while (accountIterator.hasNext()) {
				String accountEmail = accountIterator.next();
				arrayAdapter.add(accountEmail);
			}

			Intent addAccountIntent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
			LanviZa instance = LanviZa.getInstance();
			// The add-account entry is offered only when some activity resolves the settings
			// intent, so choosing it has a handler.
			if (instance.resolveIntentActivities(this, addAccountIntent).size() > 0) {
				arrayAdapter.add(Constants.ADD_ACCOUNT_OPTION);
			}

			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {

					// For example, with two accounts and the extra entry, index 2 returns the
					// add-account text and opens settings, while index 0 authenticates the first
					// account.
					String email = arrayAdapter.getItem(item);
					if (Constants.ADD_ACCOUNT_OPTION.equals(email)) {
						// Returning from settings resumes this activity, and onResume runs the
						// account check again with the new list.
						openAddAccountSettings();
					} else {
						Log.d("TESTFAIRYSDK", Constants.AUTHENTICATING_ACCOUNT_MESSAGE);
						startAuthentication(email);
					}
				}
			});
			// Skipped while finishing so no dialog is attached to a closing window.
			if (!isFinishing()) {
				builder.show();
			}
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before yesListener calls
	 * checkAccountAndContinue.
	 */
	final void markTosAccepted() {
		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Constants.TOS_ACCEPTED_KEY, true);
		editor.commit();
	}

	final void openAddAccountSettings() {
		startActivity(new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT));
	}

	/**
	 * Returns one of two embedded Base64 images as a drawable for the notice and the spinner. The
	 * second image is used on screens rated high density or above.
	 */
	private Drawable getIconDrawable() {
		String iconData = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAEJGlDQ1BJQ0MgUHJvZmlsZQAAOBGFVd9v21QUPolvUqQWPyBYR4eKxa9VU1u5GxqtxgZJk6XtShal6dgqJOQ6N4mpGwfb6baqT3uBNwb8AUDZAw9IPCENBmJ72fbAtElThyqqSUh76MQPISbtBVXhu3ZiJ1PEXPX6yznfOec7517bRD1fabWaGVWIlquunc8klZOnFpSeTYrSs9RLA9Sr6U4tkcvNEi7BFffO6+EdigjL7ZHu/k72I796i9zRiSJPwG4VHX0Z+AxRzNRrtksUvwf7+Gm3BtzzHPDTNgQCqwKXfZwSeNHHJz1OIT8JjtAq6xWtCLwGPLzYZi+3YV8DGMiT4VVuG7oiZpGzrZJhcs/hL49xtzH/Dy6bdfTsXYNY+5yluWO4D4neK/ZUvok/17X0HPBLsF+vuUlhfwX4j/rSfAJ4H1H0qZJ9dN7nR19frRTeBt4Fe9FwpwtN+2p1MXscGLHR9SXrmMgjONd1ZxKzpBeA71b4tNhj6JGoyFNp4GHgwUp9qplfmnFW5oTdy7NamcwCI49kv6fN5IAHgD+0rbyoBc3SOjczohbyS1drbq6pQdqumllRC/0ymTtej8gpbbuVwpQfyw66dqEZyxZKxtHpJn+tZnpnEdrYBbueF9qQn93S7HQGGHnYP7w6L+YGHNtd1FJitqPAR+hERCNOFi1i1alKO6RQnjKUxL1GNjwlMsiEhcPLYTEiT9ISbN15OY/jx4SMshe9LaJRpTvHr3C/ybFYP1PZAfwfYrPsMBtnE6SwN9ib7AhLwTrBDgUKcm06FSrTfSj187xPdVQWOk5Q8vxAfSiIUc7Z7xr6zY/+hpqwSyv0I0/QMTRb7RMgBxNodTfSPqdraz/sDjzKBrv4zu2+a2t0/HHzjd2Lbcc2sG7GtsL42K+xLfxtUgI7YHqKlqHK8HbCCXgjHT1cAdMlDetv4FnQ2lLasaOl6vmB0CMmwT/IPszSueHQqv6i/qluqF+oF9TfO2qEGTumJH0qfSv9KH0nfS/9TIp0Wboi/SRdlb6RLgU5u++9nyXYe69fYRPdil1o1WufNSdTTsp75BfllPy8/LI8G7AUuV8ek6fkvfDsCfbNDP0dvRh0CrNqTbV7LfEEGDQPJQadBtfGVMWEq3QWWdufk6ZSNsjG2PQjp3ZcnOWWing6noonSInvi0/Ex+IzAreevPhe+CawpgP1/pMTMDo64G0sTCXIM+KdOnFWRfQKdJvQzV1+Bt8OokmrdtY2yhVX2a+qrykJfMq4Ml3VR4cVzTQVz+UoNne4vcKLoyS+gyKO6EHe+75Fdt0Mbe5bRIf/wjvrVmhbqBN97RD1vxrahvBOfOYzoosH9bq94uejSOQGkVM6sN/7HelL4t10t9F4gPdVzydEOx83Gv+uNxo7XyL/FtFl8z9ZAHF4bBsrEwAAAAlwSFlzAAALEwAACxMBAJqcGAAABE9JREFUWAntVltPG1cQ/tZe24CNbxDAmNCWIqS2b7kQlMpNUBVUtW+t+kJ+WYrkRBX/AEGaVFWhlRABpRIPqdJUoSSWguy1wV4uwtft+Y45VqKsd5eql5eOBGt75/KdmTnfjLa5uWnBo1iWBU3T4Pf74fP5pBW/t1otNBp18YT4XfPora2me9FmYAYMhUKo1WowTROVSkWCyefzGBkZwdjYmNSp1arCpXcQrgAYnCemrK+vY2trC7u7uzg4OJAAqtUq4vE4MplPcHV6Gu++My4zQjsvojmVgE4CgQBOTk6wuLiIlZX76OkJIRKJdEAxM41GQwLS9RDmb9/GF59/BssS9fAg7ULaKDK4rus4Pj7GwsIClpeXRZrTGBgYkL+z9qr+zBDLEI9H8M2dO3j27HcEg0G0PGShKwA65cmz2SzW1lYxPj6Oer0uT0tw6o/Y+Znv/H5dgvjuwQOcnlbhP2tUm/N1frIFQIcEkMvlRPCfMDqals3XseryodlsIhyO4NcnT2AYRZkp+nISWwA0YHqPjo5kLd2cqAAK+P5+CYVCXt4KN1tHACrlKoCXJ4E3mw0cHppe1NEVAK3Z4SQZOj2vsIRe7LoCYOB0Oo3h4WHZYF6cKZAEXi5XPIF3BBAOh5FMJmXnK+duT9a8r68XT5/+BpIUwThJ17c0JOUahiHJyK2ZXg/SbLbEdUzIm+Rm1xUAS9Df3y9pls7dTqIAUK9QKGJycrJNRpxQDmILgPUmvZL1MpkMBF1LsnHrAzZeuXyAL7/6GleuXBLc4V4Cx2HELMzOzsrgHELFojO5cBSXyyY++vADJBJxySNumbPNADOmshCNRjE/P4/r1z8W/VDoDCG7rJL0fL725CQrepGuAGhMEHTEHWBqakpMwai8WnaO27oNxGIJXLw45qlk9OMIgAp0zNGaSqUwODiEugCjaXZm7b5JJhOyd1g+L2Ln6Q07XiMGfPEiJ7cgPcC2sRsw7fHNTenly9wZcDu9N9x3zwAD8xS9vb2CDw5x9963wmlTgrG72woodahrmkfSlj7s9BWMtzKglIPBgNwB83kDS0v3UTReCYd9XXuADhVg6i4trYC23CPpi6J8yy9n/zormXrJTaYuOGDv1R4eP/4FDx/+IK7f3vnqKsioVCqJnklhbu5TXL58CanRFAJiw2JDU9hb8rmxsWH5/T5Bt0GJ8PnzHRH0e4jfxZ5XwtDQBXGC0LnmAR1znSMRFQqG4IQBzMzM4NbcLUy+PyGD1+s1ccPEpN3e3ra4Pu3s/CEYbwurqz+KZtsX6C9IJ2RElR0J+Rz/eEoCoY9i0RBXNImbN2cxPX0VExPvyQVXy2bvWmtrP+PRow2B+FQEHpRkQ6O/UwiEnEI2DQZ7cO3aDG7cyEATQ8MKiKsVjcbkwKHSXz2xG2BmhPOCzWqaFbFnNKDzxBQG5ot/UngwldlYLC5D6Qz8X4iK+xYP/Ntg/gfwJ/muJoaHg9WOAAAAAElFTkSuQmCC";

		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		// For example, densityDpi 160 keeps the first image, while 240 (DENSITY_HIGH) or 320
		// switches to the second.
		if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			iconData = "iVBORw0KGgoAAAANSUhEUgAAAHgAAAB4CAIAAAC2BqGFAAAACXBIWXMAAAAAAAAAAAHqZRakAAAEJGlDQ1BJQ0MgUHJvZmlsZQAAOBGFVd9v21QUPolvUqQWPyBYR4eKxa9VU1u5GxqtxgZJk6XtShal6dgqJOQ6N4mpGwfb6baqT3uBNwb8AUDZAw9IPCENBmJ72fbAtElThyqqSUh76MQPISbtBVXhu3ZiJ1PEXPX6yznfOec7517bRD1fabWaGVWIlquunc8klZOnFpSeTYrSs9RLA9Sr6U4tkcvNEi7BFffO6+EdigjL7ZHu/k72I796i9zRiSJPwG4VHX0Z+AxRzNRrtksUvwf7+Gm3BtzzHPDTNgQCqwKXfZwSeNHHJz1OIT8JjtAq6xWtCLwGPLzYZi+3YV8DGMiT4VVuG7oiZpGzrZJhcs/hL49xtzH/Dy6bdfTsXYNY+5yluWO4D4neK/ZUvok/17X0HPBLsF+vuUlhfwX4j/rSfAJ4H1H0qZJ9dN7nR19frRTeBt4Fe9FwpwtN+2p1MXscGLHR9SXrmMgjONd1ZxKzpBeA71b4tNhj6JGoyFNp4GHgwUp9qplfmnFW5oTdy7NamcwCI49kv6fN5IAHgD+0rbyoBc3SOjczohbyS1drbq6pQdqumllRC/0ymTtej8gpbbuVwpQfyw66dqEZyxZKxtHpJn+tZnpnEdrYBbueF9qQn93S7HQGGHnYP7w6L+YGHNtd1FJitqPAR+hERCNOFi1i1alKO6RQnjKUxL1GNjwlMsiEhcPLYTEiT9ISbN15OY/jx4SMshe9LaJRpTvHr3C/ybFYP1PZAfwfYrPsMBtnE6SwN9ib7AhLwTrBDgUKcm06FSrTfSj187xPdVQWOk5Q8vxAfSiIUc7Z7xr6zY/+hpqwSyv0I0/QMTRb7RMgBxNodTfSPqdraz/sDjzKBrv4zu2+a2t0/HHzjd2Lbcc2sG7GtsL42K+xLfxtUgI7YHqKlqHK8HbCCXgjHT1cAdMlDetv4FnQ2lLasaOl6vmB0CMmwT/IPszSueHQqv6i/qluqF+oF9TfO2qEGTumJH0qfSv9KH0nfS/9TIp0Wboi/SRdlb6RLgU5u++9nyXYe69fYRPdil1o1WufNSdTTsp75BfllPy8/LI8G7AUuV8ek6fkvfDsCfbNDP0dvRh0CrNqTbV7LfEEGDQPJQadBtfGVMWEq3QWWdufk6ZSNsjG2PQjp3ZcnOWWing6noonSInvi0/Ex+IzAreevPhe+CawpgP1/pMTMDo64G0sTCXIM+KdOnFWRfQKdJvQzV1+Bt8OokmrdtY2yhVX2a+qrykJfMq4Ml3VR4cVzTQVz+UoNne4vcKLoyS+gyKO6EHe+75Fdt0Mbe5bRIf/wjvrVmhbqBN97RD1vxrahvBOfOYzoosH9bq94uejSOQGkVM6sN/7HelL4t10t9F4gPdVzydEOx83Gv+uNxo7XyL/FtFl8z9ZAHF4bBsrEwAACoNJREFUeAHtnctPG1cXwDF+gDF2MNgQXgbj8MZGBPiiiLaQZhEpVRefEinLrLLI7ltU6qJ/SXbdVkJJF22iJEDCG/IBERgwLwMxYGMGg/EbbEMPscTHB6nt8fieO6GDomjsOfeec373+M6d+xR9+PAhQ/gjTyCTvApBwykBATRSHAigBdCJCITD0f39/URSfLkv4YshbOw4OjpaXl622Ww7OzuPHz+OJQXuUqmYTTaosnwHvbe3Nzc3t7u7q1QqdTpdSUmJ3+/v6+uDL71e76NHj4CWz+ebnp4uLCysrq5GhcdGGe9ALy4ujoyMgAvAMRwOHx4eut3uQCAgk2UrlYqcnJxIJGK3b2dkHItEoqGhoY2NDYZh4P+nT5+ycRxbVkS9HR0KhdY+/12/fr2/v39lZSU1BlKp/Kef/iMSZeblqRUKeWqZkEtFGbTD4ZicnHzz5k00evLZyWNurmZKJFkdHd9UVVXp9eXwC5DJZNwyTFtqaqDh2WU2T8Nvf2VlNRoNp82hjAyxWCqRyOvqqnUVhrZWo0aTn8bMU86KDmh4oL148QIeaB6PD2rblK2Pk1AkkiiUBdWG+pq6yvbWJrmccmWCDRoQ9/b2vn8/cHgYjIMpvbdMpm/v3ftWpyvOzKT2goaqGBoMw8PDPT09mJShzCyWif7+EbudOTmJPQnSW45J5YYK2mKxjI19iEajSZmWPqFwOGg2TwyNjPv9eD+jC+bjgR4bG+vu7nY6HRcswPkYDPoWFha2HHS0g48YLywQRy9f/gENDKg6cLB+UQvj/DQ2NmXQV0gkGF5fsIF4REO/xOBg/+joKF3KMbfXrFbrmu0CApyPxEFDvQyxDG/SOP7E1wLv6lMTMz5fIL4YibtkQX/6ZHv+/DmvOjOXl+fnFxa9Xj8JmnHyJFJbRSLR9fU16EWZmJhCbsnFcTV2y+nc6n3bV6gphBf0hMJpFCAS0YGAf3BwcHh4lG+UY+DcHjf0viK3qYmAVqlUzc3NcnlOGiMijVn5vR77tgM6W9KYZ8KsiIAGrcenf+nsKkroSfICJ8NsjwqC9B9fMH1Ccvd8VKyomMcD23kY2JqDzSgOCLvqcbd7Gdg8nd2Dr3h/BTTLD2ctGoJIIgx7h2Ya4M9j7ZGwC3jUj7XAqVN7ZiVSyurNs4s1sN/9J2n+C0zx+tLl9hJqd/ISsDZNS5tJlagGJAmymf0HgrMEqsy6ZAeJxt6tdvl52tmvB52zSmo7ZfxUx/lv1y9l2p8ykwaM8OvLTv9uHz3QyPmU6mjZ8I2amvUgzO3kGqUsp6ojvI6FaEyP0g05KnjnSfYG7Y4ZDlqbyxCWXkI04ki0GmfQGy7k2NluvCqgnxp9tmT53gE1TU0JuhNjXjaDjK2O6uSeesS4WQxTJgrqN2enrWPFhFShF4ZnxCnmXjq5WRgFXhydm4v9lMYphV5e5o0H2+JU6hAO+8H58/bEBsS7wXDB5y3b6iGR/0rNz6JjqPqzG4b23/iZiarqKOtK6OFp+pLKKbHvbG1+bQzCgoq9rlWx9vLJAeOvehDC/f+QFyVBtYX1BbbWVDhIt6UgHL7GRwbwM93hfL0vv9rvazafbGmH7uHHmmM+31uJrK5+NzTH4/ZVUIaryfcaz7UcS/f2t1VUbYUj3aXhBdHtMOzGzbP7vYLbzHLbJUZ/P1MXT2PbmSTAubLpnl9QWj/+Ar7Y0ffp9ibmrz8Rz7tVVjEHEGCAQiM7MeSlTO9u7jTcpQ/C2sO0Vf3oKGmWVB4bAlFS1D+JiCd4cOxyfudLyg+wX+fQF6dd1+V1FiM7oNbXnpPGX1mLRv5dVTRMiuBvtzq7eFgJZoAiY18zJJpAGL1cPc1EqzEfmRrQ5QpQYpQ40FkZpMBQzYdSEQzAgpQpzHVeDXxdLMx5Q5Spym2pM0sA2MOrOXEzHpxGmrnK7AOLnYaMfyXcT7ZQQ97H0TfGsl1DEqMjPr8Uk+4Rg4HF3+5MgHNspQUcKgr5/o8bMLJC+sIoZqqJLn6uY2m5CowxjCB1mWaSyf7pbjQ1yc1ZOkS68DHQgcDh1BFwFVk3A8Ih5zmKKF4uOD4UkaP4gQH3TPoIxxzhOYObMhiJsV12yXvsH3mMkUdpL0vRu5w6Kp3mkW4YrKZkmIWZ9e0KSm5vaG8DLfpLqQsCDxFFXiyYpwR6zG0P60jKanm2dDaxK1D3avu4sgZ1OpxIzQ7Omk5ua0XlyznBmC4iy/OD9E8H9wcOvY9FxvLk94GC12NY+6bnZyzrP7THNnxEgFaCMzy9vL09PLxzjbc7hUh0Ma89WoA5mFh1uCuoLOdrGjbpRcFpv3BFoLBPUNm3bvlyt0xBLfN4EtkdQV1MEwv/E1qxnoPJqj3GnzNjrcaWJcO8tWbDaGhN7TH/SOXK18zNFw++nDxL6NZJ3bw2nN2T1svq0SbRq3K5bdg5MHpL1Sv1/RXcHpdMvDmXVr0fyNO3Go0hU4G6dGgLl1SrOzPc3DQbtRgSDQymC2BTlRpw+T4lGM3z7MiXgs+nkxXwvpe5OznmiJgIqVkoBzfTzmNTY6NO6ORpF3DPgLdHoaH1xdGzMe5hs9drjOm5rnAR7xP0slRnN4syvrXTnsj3ZgZjFq8pSsw1pwzc0Ny2rc6iyEtGRmt1gqw1c82QfhXk26SUyF49KlEwhwGiW0UBpIObdFgYf8b6v58OXWmXjrMlhMUb9xoc8IoAG/4M8fC6Fb0wR5cjTNtaX3FlmCtDxStK6bXnAL4oLobT6OCobtIbW5TvHC8gdaEWTU6WXgp03v31r4ZuFovU73EQ6+Fsmqry1JgOLRBF3Kg97e4/Z/F+p5Cn9Qk5JXTvXW1i9WbuN3PJO6WxrZbHKUuX+RNnYfFSIPHz1X6OS5K4YiIMebwm4wq8aVqJEemxVnPH0LMtQ9vtXwl9H5XbezxMnEiUfh+uiqRbwu+O3HGkmWS7hOr7cfbPo9nkfq8SiDDIbVZ0FcaSIqDp3v16ZN+0/PgzTPOVLpyN9EKDOHdcLsrpqbLZEIQ/rUgxLhBxmh/Kl7cHhsrbc4t9mUfaoCHRkDDcODmPDwdbqrKcc3rKPK61vbTVHqHNx+DhsGjKyyv1ukG9fXNqNxaNSdWpLV9yvMxefsT5Ha3iHwtYRUo0FltTtwlxehmT2srHZeOm62x3qiO2xxb6+Ptn7hGrLwKkmc1hAt2dKpP31TGtnnsW25AcUTc5t2ruzbFsUP4fiDmsCxvhIPHyeeLN0J3iszHGWHwLgEDrOIEn3+5NvHrUP9pTOL1j91dtpL5TPZvt+FfOv47uVdTLN94Vb4rl3YpObGoUtuYXO7UdlDZlSW5A9GDKmyaoD0W70d20Nl5fFYmG3auc18dGlmZrJoMDT00jvfGe+tfHr3aWHHoLUaQuMiyEqt9sv3S3F1rRzgq2dZ9aS2w5y5tnuyXLUa3fvbbH0q2Ql/bzbX4/nZwKkd0/n0Vzn2+m7W+vD4JaZXfQSFo84QBM/DrA+9wPeffuM48RPq5xs9m4yvQNEqyEKXHcMnszNrYrqXDe0h+8ZJ1MqPpW9HrqDK/PVzM5Nnp9wGd0gd7nx2tyJeNTd7GRONl79ZMXRzGkvXyu1tKjt3q1Y7zp/PzfEn7Lt9HjVrOzKpdtVfGOFzVxZy9kRtgutW2zuRKZQqcdzntYzqHV1Pf9u6Y2xnH2uz9vZezRDdNrDZpe6FwnQSP7uwyH3MtlPvjd4lnhJ7LdF4lb/W8u3lP7RdfarSsOa4jhTyhHBMpH0Wsf8d7OXKuVjy/qtVV93Ph2+u4sHhhQTpt7F9GyNjyV0g0r9fVrdOM08e8rVczF/sOX+xvCLFSiE2FOH4U9MuKuXRIthXjytjdb2+tBlHyVDY+bXyzsjWrVl4c7CmaN3m/8iUA38CztZ5nPpmk8gw0gQqtkDq0vvwe+cr9aPrbiJLnRtXRHS/mbMEkgV7i1ti7WZvrhthVgpP5sznlSL6Ebvu6uP9W3M0aWOFe1o/M9TxZ6Wp+Dvbae/wMJ8sTBjzTsAtIyr8Pwqdh3X+jKDCQI1pspsmwbVSqdSUPXGlvLtc68wJbvs/ekxeaFrS3MnjK0o1JmdzD6jAtH3YD01Nq/S4u/a8IWo2WT3L2F4W/ZH1HRytX0cBqzMz/lcJtdWXOFC8uHhnEsr7Jsy36U1M1ftC7P5RMaVR8WOnlasezmMTHbT5mTGHCHgAgWMbRUo5PPE2JPO0TxcNXQgUHZ8OAy7fuCcD7b9wKoVsrjfnUc7oqfq7SrnY5lbXj3j9jp6WgE5nqNLyIuvEQ9vDuQRvm1Ap9DFG8EPfdFyMTlXzcyNjcLyyJ5Z1HuH1iTnnUODywXtL88NRKBrp7WbNTGhmJo1CzRpuHWeDf8m3OsMqYcr9C4aWN20sz23cuaXMHh9xa3znzIZX5tz3dhJ8q3mO02C2jbNudmpLh3dTrS8yqLJGtjxVVx/xI4dlv6WZQ0aaqtMHMm9BrRcWTFYeYwqlxPHD5WgHkk/pZ9FyddB1yLD5mKyr7GqtfdhD9y6yxSpqKpqv94bpf+6jHttOXRH9dx6jLPXYwxPEtJOSm1XMOsHVv4H2tX3zWSrmvDbrd3T+j7bvbqFl3bT9xt+Vzf6uaflRuR6p7IeSO6cr6WCxz3NB5DTfqOtWfjl3qVbtaC6t/bB6u/zXpL+vx/fvX7gqa7rK92ZzedV9GBGLYq8vr9uPJXuZftFFTZfHxXqPdtrT9xZWXkxsPZ5WdjE1b5dHZkjLzdnfzrz3JsnzzO3GtRvLsRNvF3dqcaaseHtZlJc+LaZcujYu+JqlWy/cNxzhHnq7Gv0mqfyB4nzlUuSTAQYaENz/3L8dz0H4LZK2FOkUvKrPOmWU86Q7x2l+8i8O4c9mX8c5QXH9gGbn8dstsKh4BUrK9YUSNPvEH58yXtrD3GS68FXn9nJs2RtqdmDtqM9WpCBxq0Oslj0K2rTDOBI7tvDzCUdsmP/tXcXWLu+4vPlZRdNfuW0uXufqMvvWU9SzZO3nkfr71PLoktyVPl3kzSV1aXpkmcwbnhFkOjpyePljdcEH5WFRt/XNfDdnEo5tjzGS/PlkqlHi8z3LxUNm8/sZhhlgR6ttgE2OM/ALuGfB2IcHq/OsS8y8PlqP7fA3enk+IGJfs6KCmfj9HrA/zzyoWnJ32e6lvhKuofx+s99GtNbdfWm8MwgcTZlKvgd/nRTdmvrc2cTuOe/+7o/s9lXNfq5F/R5Sc/lXbd/s/T3P1+IX/d/gPxbvO0D5bNaaKNqOk1PMD8TVlddDFVxGpSAz6k16FaJxqLUdwD+TH7SVZbb/iVkBNTaGG9WEwutUwZ1lOxhcr/AzqGWBFPxM5oLW9tHsWYuE3V2fu2lVkpAHVJvXc8qtulb4aZVyUqd1QL3tI53yXVPH/X4FX7p+9lZTL3Xp27Xjl7Zm1kHdn8a6Zg1Xebwn2xM/NfNxwcb/2YkL7jjTjbtBtNGYVdW/VbtBK1EaK9p/3OKNtrZlF13HtFc3jtfpd0JDxz/FkqHvp5Q/njyqCt1ulfu9qV1xRE8T/PGU2srNNNdj2cRF5/r5+XJcsyDmaRBvvvEqsKftL0ZgPabpaqNFzW9M3vyvjL9yPx9x3t9F3ajT3CKXGBq++6b6i0wW/Oyi+VtEt9Y7XL+8w/6QbRaqJjVT4eGHvyn4kJRbUbK2tO/FAvw43nq0ve2UtFvkd/zWyV9A9/WMh3JcPfEn1w+vPTzh/tSEi2j6O/V7IZY0Z/2WtBMYbfvXrEcV3+U+7e2B89dXjx1lrnvmm8GBefmaJHqszhNMbW/UXaNLWgOsWh99cvbQDKbPhXp9C+AoXFxRWf3EeLOuhbWZmXrtbvXZ5+6PXV5uljhXF92xvrJp4/8pm6OUrtAVhUmuZ+i/XsrOdRVH71OTJuBfefzZw82Xdvr9k46TxBbs7W0TWl0bWtO6Wv/RN6eTNd2/fBaKtg53W7RCyRmCy/5+ePjl7uqx6f05UgkSPHIp08bOyqrbmcFGm3cv3FCIIWjb8Kj/aO0X3bYhe3h0o3P/g/tfAAAAAElFTkSuQmCC";
		}

		// Flag 0 is Base64.DEFAULT. Passing the resources to BitmapDrawable lets it apply the
		// screen density.
		byte[] iconDecoded = Base64.decode(iconData, 0);
		ByteArrayInputStream imageStream = new ByteArrayInputStream(iconDecoded);

		return new BitmapDrawable(getResources(), imageStream);
	}

	/**
	 * Cancelable notice with Yes and No buttons. The three listener fields decide the outcome:
	 * only Yes stores acceptance and continues.
	 */
	private void showWelcomeDialog() {
		Log.v("TESTFAIRYSDK", "Showing welcome dialog");

		AlertDialog.Builder builder = DialogFactory.createBuilder(this);
		builder.setIcon(getIconDrawable());
		builder.setMessage("This application is used for testing purposes only and its use is monitored. Please read LanviZa's full privacy policy at http://lanviza.com/tester-tos-privacy.\n\n" +
            "Did you read the privacy policy and would like to participate in the testing?");
		builder.setTitle("NOTICE");
		builder.setPositiveButton("Yes", yesListener);
		builder.setNegativeButton("No", noListener);
		builder.setCancelable(true);
		builder.setOnCancelListener(cancelListener);
		AlertDialog alert = builder.create();
		// Not shown if the activity is already finishing, for example after an early finish in
		// onCreate.
		if (!isFinishing()) {
			alert.show();
		}
	}

	/**
	 * A name that starts with "." gets the package name prepended, so ".Main" in package p.q
	 * becomes "p.q.Main". The name is recorded on the SDK singleton before loading. If loading
	 * fails, it retries once with package + "." + name and records that form too. A second failure
	 * propagates to launchMainActivity.
	 */
	private Class loadActivityClass(String activityName)
			throws ClassNotFoundException {

		Class activityClazz;

		if (activityName.startsWith(".")) {
			Log.v("TESTFAIRYSDK", "Prefixing activity name with " + getPackageName());
			activityName = getPackageName() + activityName;
		}
		LanviZa.getInstance().setMainActivity(activityName);

		try {
			activityClazz = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			Log.v("TESTFAIRYSDK", "Can't load " + activityName + ", trying to prefix with " + getPackageName());
			LanviZa.getInstance().setMainActivity(getPackageName() + "." + activityName);
			activityClazz = Class.forName(getPackageName() + "." + activityName);
		}

		return activityClazz;
	}

	/**
	 * Finishes this activity first, then reads the target class name from this activity's manifest
	 * meta-data and starts it. The new intent copies the incoming one, so the main activity sees
	 * the same action, categories and extras. Any failure, such as missing meta-data or a class
	 * that cannot be loaded, is logged and exits the process with status 1.
	 */
	private void launchMainActivity() {
		try {

			finish();

			PackageManager manager = getPackageManager();
			ComponentName componentName = getComponentName();
			// The GET_META_DATA flag is needed for info.metaData to be filled. Without meta-data
			// the bundle is null, and the next line throws into the catch.
			ActivityInfo info = manager.getActivityInfo(componentName, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

			String mainActivityName = info.metaData.getString("com.lanviza.sdk.mainActivity");
			Log.v("TESTFAIRYSDK", "Switching to " + mainActivityName);

			Class mainActivityClazz = loadActivityClass(mainActivityName);
			Intent intent = new Intent(getIntent());
			intent.setClass(this, mainActivityClazz);
			startActivity(intent);

			// Prevent transition animations
			overridePendingTransition(0, 0);

		} catch (Exception e) {

			Log.e("TESTFAIRYSDK", Constants.LAUNCH_FAILED_MESSAGE, e);
			System.exit(1);

		}
	}

}
