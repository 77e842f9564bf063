package com.lanviza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.SensorListener;
import com.lanviza.util.DialogFactory;
import com.lanviza.sdk.activities.ProvideFeedbackActivity;

class FeedbackDialogPresenter implements SensorListener {

	final LanviZa fairy;

	FeedbackDialogPresenter(LanviZa fairy) {
		this.fairy = fairy;
	}

	/**
	 * Shows at most one feedback dialog at a time. The click and cancel listeners clear
	 * fairy.dialog to allow the next one.
	 */
	@Override
	public void showFeedbackDialog() {

		// check if session is valid, dialog already displayed or feedback activity is visible
		if (fairy.session == null || fairy.dialog != null || fairy.activityRef == null
				|| ProvideFeedbackActivity.visible) {
			return;
		}

		Activity activity = fairy.getCurrentActivity();

		// no current activity to show the dialog on
		if (activity == null) {
			return;
		}

		Log.d("TESTFAIRYSDK", Constants.FEEDBACK_DIALOG_MESSAGE);

		AlertDialog.Builder builder = DialogFactory.createBuilder(activity);

		builder.setTitle(Constants.FEEDBACK_DIALOG_TITLE);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setOnCancelListener(fairy.cancelListener);

		builder.setPositiveButton("Yes", fairy.positiveListener);
		builder.setNegativeButton("No", fairy.negativeListener);

		fairy.dialog = builder.create();
		fairy.dialog.show();

		// The dialog is handed on after show(), once its views exist.
		LanviZa.handleDialogShown(fairy, fairy.dialog);
	}
}
