/*
 * Dismisses the clicked dialog, then finishes the welcome activity; the process keeps running,
 * unlike with the exit listeners.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;

import com.lanviza.util.DialogFactory;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;

    FinishOnClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFactory.dismiss(dialog);
        activity.finish();
    }
}
