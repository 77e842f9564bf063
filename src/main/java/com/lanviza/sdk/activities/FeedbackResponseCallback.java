/*
 * Handles the feedback upload result. It turns off the title-bar spinner, closes the progress
 * dialog that SendFeedbackClickListener stored on the activity, and shows a sent or error dialog
 * in its place. On success a timer closes that dialog and finishes the activity 2.5 seconds later;
 * on failure the activity stays open.
 */
package com.lanviza.sdk.activities;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Window;

import com.lanviza.Constants;
import com.lanviza.http.HttpCallback;
import com.lanviza.sdk.LanviZa;
import com.lanviza.util.DialogFactory;

import java.util.Timer;

class FeedbackResponseCallback extends HttpCallback {
    final ProvideFeedbackActivity activity;

    FeedbackResponseCallback(ProvideFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        showResult(true);
    }

    @Override
    public void onFailure(Throwable t, String responseBody) {
        super.onFailure(t, responseBody);
        showResult(false);
    }

    /**
     * Show either Sent or Error message according to success.
     */
    private void showResult(boolean success) {
        activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);

        // A null reference means no progress dialog is open, and then no result dialog appears.
        // Nulling it below makes any later callback skip this block, apart from the spinner.
        if (activity.progressDialog != null) {

            // hide progress dialog
            DialogFactory.dismiss(activity.progressDialog);
            activity.progressDialog = null;

            // create info dialog
            final AlertDialog.Builder builder = DialogFactory.createBuilder(activity);

            String title = (success ? "\u2713 Sent!" : "Oops! Something went wrong, Pleas check your internet connection.");
            builder.setTitle(title);

            AlertDialog infoDialog = builder.create();
            if (!activity.isFinishing())
                infoDialog.show();

            // Called even when the show above was skipped because the activity is finishing.
            LanviZa.onShow(infoDialog);

            if (success) {
                Log.d("TESTFAIRYSDK", Constants.LOG_FEEDBACK_SENT);
                Timer timer = new Timer();
                // After 2500 ms, FeedbackFinishTask dismisses this dialog and finishes the
                // activity; it gets the timer so it can cancel it.
                timer.schedule(new FeedbackFinishTask(this, infoDialog, timer), 2500);

            } else {
                Log.d("TESTFAIRYSDK", Constants.LOG_FEEDBACK_FAILED);
            }
        }
    }
}
