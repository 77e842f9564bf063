/*
 * Shows the app version and the signed-in user's name and date from DataManager, and offers
 * sign-out through a confirmation dialog. The dialog's Yes button broadcasts a local sign-out
 * request. Views are looked up in onCreate and filled in onStart, so the lookup must run first.
 * Lifecycle, input and activity-start calls are passed to LanviZa before the framework's own
 * handling.
 */
package com.elrelia.central.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

/**
 * This screen is responsible for displaying an about screen.
 */
public class AboutActivity extends Activity
{
	private static final String TAG = "AboutActivity";

	private TextView mLabelVersion;
	private TextView mLabelLoggedInAs;
	private TextView mLabelLoggedInDate;
	private Button mButtonSignOut;
	private DataManager mDataManager;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        LanviZa.onActivityCreated(this);
        super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		mDataManager = DataManager.getInstance(getApplicationContext());
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		
		// Must run before onStart, because populateUserControls dereferences these view fields.
		initializeUserContorls();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refilled on every start, so returning to the screen shows the current DataManager
		// values.
		populateUserControls();
	}
	
	@Override
	protected void onResume()
	{
        LanviZa.onActivityResumed(this);
        super.onResume();

        // Non-driver users get the action bar text cleared.
		if(mDataManager.getUserRole() != DataManager.UserRole.DRIVER)
		{
			Intent intent = new Intent("com.elrelia.android.util.application_request_clear_action_bar_text");
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		mDataManager = null;
		mLocalBroadcastManager = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
    {
        LanviZa.onBackPressed(this);
        // The static call runs before the default handling, which finishes this activity.
        ElreLiaActivity.backPressed();
        super.onBackPressed();
	}
	
	private void initializeUserContorls() {
		mLabelVersion = (TextView)findViewById(R.id.about_details_label_version);
		mLabelLoggedInAs = (TextView)findViewById(R.id.about_details_label_logged_in_as);
		mLabelLoggedInDate = (TextView)findViewById(R.id.about_details_label_logged_in_date);
		mButtonSignOut = (Button)findViewById(R.id.about_button_sign_out);
	}
	
	private void populateUserControls() {
		mLabelVersion.setText(mDataManager.getApplicationVersion());
		mLabelLoggedInAs.setText(mDataManager.getLogedInUserFullName());
		mLabelLoggedInDate.setText(mDataManager.getLogedInDate());
		// Each onStart replaces the previous listener, so one click opens one dialog.
		mButtonSignOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConfirmationDialog();
			}
		});
	}
	
	private void showConfirmationDialog () {
		// A new dialog is built on every click and is not kept in a field.
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_signout_confirmation);
		
		Button buttonCancel = (Button)dialog.findViewById(R.id.about_dialog_signout_confirmation__button_cancel);
		Button buttonYes = (Button)dialog.findViewById(R.id.about_dialog_signout_confirmation__button_yes);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Yes only sends the request and dismisses the dialog; this activity does not finish
		// itself here.
		buttonYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logger.i(TAG, "Signing out and requesting exit from the application.");
				
				Intent intent = new Intent("com.elrelia.android.util.application_request_sign_out");
				// sendBroadcast is asynchronous, so receivers run after this handler returns and
				// the dialog is dismissed.
				mLocalBroadcastManager.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		
		dialog.show();
        LanviZa.onShow(dialog);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        LanviZa.onDispatchKeyEvent(e);
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        LanviZa.onDispatchTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Reports task root when LanviZa says so, otherwise falls back to the framework answer.
     */
    public boolean isTaskRoot() {
        // A true answer from LanviZa short-circuits the framework check.
        if (LanviZa.isTaskRoot(this)) return true;
        return super.isTaskRoot();
    }

    @Override
    protected void onPause() {
        LanviZa.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LanviZa.onActivityStop(this);
        super.onStop();
    }

    /**
     * Both start overloads report the intent to LanviZa first, then start normally.
     */
    public void startActivity(Intent intent) {
        LanviZa.startActivity(this, intent);
        super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        LanviZa.startActivityForResult(this, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
