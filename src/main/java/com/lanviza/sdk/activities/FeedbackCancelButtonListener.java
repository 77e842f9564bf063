/*
 * Click handler for the feedback form's Cancel button: it logs the cancelled-feedback message
 * under the SDK log tag and finishes ProvideFeedbackActivity without sending anything.
 */
package com.lanviza.sdk.activities;

import android.util.Log;
import android.view.View;

import com.lanviza.Constants;

class FeedbackCancelButtonListener implements View.OnClickListener {
    final ProvideFeedbackActivity activity;

    FeedbackCancelButtonListener(ProvideFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("TESTFAIRYSDK", Constants.FEEDBACK_CANCELLED_MESSAGE);
        this.activity.finish();
    }
}
