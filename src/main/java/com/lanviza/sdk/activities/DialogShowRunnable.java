package com.lanviza.sdk.activities;

import android.app.AlertDialog;

/**
 * Posted to show a dialog later; the activity might already be finishing when it runs.
 */
class DialogShowRunnable implements Runnable {
    final WelcomeActivity activity;
    final AlertDialog dialog;

    DialogShowRunnable(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // This activity may be finished before this alert was shown, so just check for that.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
