/*
 * Timer task that closes the feedback result dialog and finishes the feedback activity when the
 * callback's delay runs out. It runs on the Timer's own thread, not the UI thread.
 */
package com.lanviza.sdk.activities;

import android.app.AlertDialog;

import com.lanviza.util.DialogFactory;

import java.util.Timer;
import java.util.TimerTask;

class FeedbackFinishTask extends TimerTask {
    final FeedbackResponseCallback callback;
    final AlertDialog dialog;
    final Timer timer;

    FeedbackFinishTask(FeedbackResponseCallback callback, AlertDialog dialog, Timer timer) {
        this.callback = callback;
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override
    public void run() {
        DialogFactory.dismiss(dialog);
        callback.activity.finish();
        // nothing else is scheduled on the timer, so its thread ends here
        timer.cancel();
    }
}
