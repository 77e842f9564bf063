/*
 * Shows a dialog when run later, but skips it if the activity is already finishing, since that
 * activity's window can no longer host it.
 */
package com.lanviza.sdk.activities;

import android.app.AlertDialog;

class DelayedDialogShowRunnable implements Runnable {
    final WelcomeActivity activity;
    final AlertDialog dialog;

    DelayedDialogShowRunnable(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
