/*
 * Dismiss listener that finishes ProvideFeedbackActivity whenever a dialog it is attached to is
 * dismissed, for any reason.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

class FeedbackDismissListener implements DialogInterface.OnDismissListener {
    final ProvideFeedbackActivity activity;

    FeedbackDismissListener(ProvideFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
