/*
 * Handles the positive button of a terms dialog: it records acceptance on the activity, closes the
 * dialog, then resumes the account check.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

import com.lanviza.util.DialogFactory;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    ConfirmClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.markTosAccepted();
        DialogFactory.dismiss(dialog);
        activity.checkAccountAndContinue();
    }
}
