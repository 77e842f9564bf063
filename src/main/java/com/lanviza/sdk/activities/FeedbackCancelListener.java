/*
 * Cancel listener that dismisses the cancelled dialog and finishes ProvideFeedbackActivity, so
 * cancelling the dialog also leaves the feedback form.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {
    final ProvideFeedbackActivity activity;

    FeedbackCancelListener(ProvideFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.finish();
    }
}
