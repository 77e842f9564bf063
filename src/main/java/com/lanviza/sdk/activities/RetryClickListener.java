/*
 * Dismisses the clicked dialog and runs the activity's account check again, so an error can be
 * retried without restarting.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

import com.lanviza.util.DialogFactory;

class RetryClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    RetryClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        DialogFactory.dismiss(dialog);
        activity.checkAccountAndContinue();
    }
}
