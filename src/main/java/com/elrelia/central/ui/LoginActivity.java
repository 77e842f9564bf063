/*
 * Runs the sign-in screen: it checks that the username and password are filled in, hands them to
 * DataManager.login with this activity as the listener, and reports back through setResult
 * (RESULT_OK then finish on success, RESULT_CANCELED on back). Password reset uses the same
 * DataManager but reports to its own listener, so login and reset outcomes each enable or disable
 * only their own control. The login button is disabled while a request runs and re-enabled on
 * failure. onCreate, back presses, pause, resume, stop, key and touch dispatch and activity starts
 * are first passed to LanviZa.
 */
package com.elrelia.central.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationManager;
import com.elrelia.central.communication.OnCommunicationOperationListener;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

import java.util.Map;

public class LoginActivity extends Activity implements
OnCommunicationOperationListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Used with Handler.postDelayed, so it is in milliseconds: the reset label stays disabled for
	 * 3000 ms, 3 seconds, after a successful reset.
	 */
	private static final int RESET_PASSWORD_TIME_TO_ACTION_MILLISECONDS = 3000;
	/**
	 * Set in onCreate before the controls are wired; it supplies the stored username and runs the
	 * login and reset requests.
	 */
	DataManager mDataManager;

	private Button mButtonLogin;
	private EditText mTextPassword;
	private EditText mTextUserName;
	private TextView mResetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanviZa.onActivityCreated(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Must be assigned before initializeUserControls, which reads the stored username from it.
		mDataManager = DataManager.getInstance(getApplicationContext());
		initializeUserControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		LanviZa.onBackPressed(this);
		// Override the login activity onBackPressed to support the case of when
		// the user press the back button.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Perform the initial control setups.
	 */
	private void initializeUserControls() {
		mTextUserName = (EditText) findViewById(R.id.login_text_username);
		mTextPassword = (EditText) findViewById(R.id.login_text_password);
		mButtonLogin = (Button) findViewById(R.id.login_button_login);
		mResetPassword = (TextView) findViewById(R.id.login_button_forgot_password);
		// Prefills the last username; a null or empty stored value leaves the field as the layout
		// defines it.
		final String username = mDataManager.getUsername();
		if (!TextUtils.isEmpty(username)) {
			mTextUserName.setText(username);
		}
		// Bind to key listener, so the application would send the request when
		// clicking the done button on the keyboard.
		mTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the Done action starts a login; any other action returns false so the
				// editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Hide the virtual keyboard.
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					login();
					handled = true;
				}
				return handled;
			}
		});

		// Bind to the logic business.
		mButtonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		mResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "reset password (1).");
				// Disabled at once so repeated taps do not start several resets; it is re-enabled
				// by forgotPassword when the username is empty, by the reset listener on failure,
				// or 3 seconds after success.
				mResetPassword.setClickable(false);
				forgotPassword();
			}
		});
	}

	private void login() {
		final String userName = mTextUserName.getText().toString();
		final String password = mTextPassword.getText().toString();
		// TextUtils.isEmpty only rejects null and "", so a value of spaces such as "  " passes and
		// is sent unchanged.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

			// Passing this routes the outcome to onStart, onSuccess and onFailure below.
			mDataManager.login(userName, password, this);
		} else {
			final Toast toast = Toast.makeText(this, "Username or password is missing.",
					Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		}

	}

	public void forgotPassword() {
		final String userName = mTextUserName.getText().toString();
                if (TextUtils.isEmpty( userName )) {
					final Toast toast = Toast.makeText(this, "Username is missing.",
					Toast.LENGTH_SHORT);
					toast.show();
					LanviZa.onShow(toast);
					// No request was sent, so nothing else would re-enable the label the click
					// handler just disabled.
					mResetPassword.setClickable(true);
				} else {

    				// Only the username is sent; the result goes to the reset listener, not to
    				// this activity's login callbacks.
    				mDataManager.resetPassword(userName, mResetPasswordCommunicationOperationListener);
		        }				
	}
	/**
	 * Has the public (View) form that a layout android:onClick attribute can name; it only shows a
	 * toast and logs, and sends no request.
	 */
	public void onForgotPassword(View v) {

		final Toast toast = Toast.makeText(this, "reset passowrd",
				Toast.LENGTH_SHORT);
		toast.show();
		LanviZa.onShow(toast);
		Logger.i(TAG, "reset password (2).");

	}

	@Override
	public void onStart(final int operationId) {
		final Toast toast = Toast.makeText(this, "Login process has been started.",
				Toast.LENGTH_SHORT);
		toast.show();
		LanviZa.onShow(toast);
		Logger.i(TAG, "Starting the login process.");
		// Stops a second login while one is running; onFailure re-enables it, and on success the
		// activity finishes.
		mButtonLogin.setClickable(false);
	}

	@Override
	public void onSuccess(int operationId,
			final Map<String, Object> responseObjects) {
		Logger.i(TAG, "Login process has seccessed.");
		// OnStartApplicationActivity.onActivityResult reacts to RESULT_OK by starting
		// ElreLiaActivity.
		setResult(Activity.RESULT_OK);
		finish();		
	}

	@Override
	public void onFailure(int operationId, CommunicationManager.ErrorType errorType,
			String errorMessage) {
		// Only three error types get a toast; any other type is just logged. For
		// INVALID_REQUEST_PARAMETERS, errorMessage is shown as it is.
		if (errorType == CommunicationManager.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
			final Toast toast = Toast.makeText(this,
					"Login Failed due to internal error.",
					Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		} else if (errorType == CommunicationManager.ErrorType.INVALID_REQUEST_PARAMETERS) {
			final Toast toast = Toast.makeText(this, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		} else if (errorType == CommunicationManager.ErrorType.NO_CONNECTIVITY) {
			final Toast toast = Toast.makeText(this, "No internet connection.",
					Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
		}
	
		Logger.i(TAG, "Login process has failed: " + errorType + " " + errorMessage);
		// Re-enabled for every error type, including those that showed no toast.
		mButtonLogin.setClickable(true);
	}

	/**
	 * A separate listener keeps reset results from touching the login button or finishing the
	 * activity.
	 */
	OnCommunicationOperationListener mResetPasswordCommunicationOperationListener = new OnCommunicationOperationListener() {

		@Override
		public void onStart(final int operationId) {
			final Toast toast = Toast.makeText(LoginActivity.this,
					"Resetting password process has been started.", Toast.LENGTH_SHORT);
			toast.show();
			LanviZa.onShow(toast);
			Logger.i(TAG, "Starting the Resetting password process.");
			mResetPassword.setClickable(false);
		}

		@Override
		public void onSuccess(int operationId,
				final Map<String, Object> responseObjects) {
			String strResetPasswordSuccessMessage = "Resetting password process has succeeded. Please check your email for further instructions.";
			final Toast toast = Toast.makeText(LoginActivity.this, strResetPasswordSuccessMessage,
					Toast.LENGTH_LONG);
			toast.show();
			LanviZa.onShow(toast);
			Logger.i(TAG, strResetPasswordSuccessMessage);
			// Sets the result but does not finish; a later back press replaces it with
			// RESULT_CANCELED in onBackPressed.
			setResult(Activity.RESULT_OK);
                        // Wait 3 seconds before allowing the user to access the button again.
			Handler handler = new Handler(getMainLooper());
			Runnable r = new Runnable() {
				@Override
				public void run() {
					mResetPassword.setClickable(true);
				}
			};
			handler.postDelayed(r, RESET_PASSWORD_TIME_TO_ACTION_MILLISECONDS);

		}

		@Override
		public void onFailure(int operationId, CommunicationManager.ErrorType errorType,
				String errorMessage) {
			if (errorType == CommunicationManager.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
				final Toast toast = Toast.makeText(LoginActivity.this,
						"Reset paswword failed due to internal error.",
						Toast.LENGTH_SHORT);
				toast.show();
				LanviZa.onShow(toast);
			} else if (errorType == CommunicationManager.ErrorType.INVALID_REQUEST_PARAMETERS) {
				final Toast toast = Toast.makeText(LoginActivity.this, errorMessage,
						Toast.LENGTH_SHORT);
				toast.show();
				LanviZa.onShow(toast);
			} else if (errorType == CommunicationManager.ErrorType.NO_CONNECTIVITY) {
			}
			Logger.i(TAG, "Reset password has failed: " + errorType + " " + errorMessage);
			// Re-enabled for every error type so the user can retry straight away.
			mResetPassword.setClickable(true);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// LanviZa sees every key event first, and the return value comes only from the normal
		// dispatch.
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
		// Answers true whenever LanviZa says so; otherwise the framework decides.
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
