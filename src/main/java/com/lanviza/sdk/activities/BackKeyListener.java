/*
 * Key listener for the mandatory-update dialog that consumes key code 4, KeyEvent.KEYCODE_BACK, so
 * back presses never close the dialog, while other keys pass through.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final AutoUpdateActivity activity;

    BackKeyListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == 4;
    }
}
