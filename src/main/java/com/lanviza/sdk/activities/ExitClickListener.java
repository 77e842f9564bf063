/*
 * Ends the whole process with exit code 0 when a dialog button is clicked, without finishing the
 * stored activity first.
 */
package com.lanviza.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        System.exit(0);
    }
}
