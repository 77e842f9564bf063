/*
 * Applies one download progress report to the activity's progress dialog on the UI thread,
 * switching the dialog to determinate.
 */
package com.lanviza.sdk.activities;

import android.util.Log;

class ProgressUpdateRunnable implements Runnable {
    final AutoUpdateActivity activity;
    final int maxProgress;
    final int progress;

    ProgressUpdateRunnable(AutoUpdateActivity activity, int maxProgress, int progress) {
        this.activity = activity;
        this.maxProgress = maxProgress;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            activity.progressDialog.setIndeterminate(false);
            // Shifting right by 10 divides by 1024 to match the KB format: 5,242,880 total bytes
            // gives 5120, and 1,500,000 bytes read gives 1464.
            activity.progressDialog.setMax(this.maxProgress >> 10);
            activity.progressDialog.setProgress(this.progress >> 10);
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Exception", e);
        }
    }
}
