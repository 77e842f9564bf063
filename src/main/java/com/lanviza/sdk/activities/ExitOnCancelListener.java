/*
 * Ends the process through System.exit(0) when its dialog is cancelled, for example with the back
 * key, instead of just closing the dialog.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final WelcomeActivity activity;

    ExitOnCancelListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancelling this dialog exits the app
        System.exit(0);
    }
}
