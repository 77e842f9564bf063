package com.lanviza.sdk.activities;

import android.content.DialogInterface;

/**
 * Exits the process right away; the dialog is not dismissed and no activity is finished.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    ExitClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        System.exit(0);
    }
}
