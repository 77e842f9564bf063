/*
 * Posted by onSuccess to the UI thread to close the progress dialog as the installer starts;
 * errors, such as a progressDialog already cleared to null, are logged and ignored.
 */
package com.lanviza.sdk.activities;

import android.util.Log;

class InstallerDismissRunnable implements Runnable {
    final AutoUpdateActivity activity;

    InstallerDismissRunnable(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            this.activity.progressDialog.setMessage("Running installer");
            this.activity.progressDialog.setIndeterminate(true);
            this.activity.progressDialog.dismiss();
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Exception", e);
        }
    }
}
