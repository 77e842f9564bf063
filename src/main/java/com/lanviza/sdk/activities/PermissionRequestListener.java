/*
 * Continue handler of the storage permission prompt: it dismisses the prompt and asks the system
 * for WRITE_EXTERNAL_STORAGE with request code 1000.
 */
package com.lanviza.sdk.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.lanviza.util.DialogFactory;

import java.lang.reflect.Method;

class PermissionRequestListener implements DialogInterface.OnClickListener {
    final AutoUpdateActivity activity;

    PermissionRequestListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFactory.dismiss(dialog);
        try {
            // requestPermissions is looked up reflectively so the call also builds against older SDKs
            Method permissionRequestMethod = Activity.class.getDeclaredMethod("requestPermissions", new Class[]{String[].class, Integer.TYPE});
            permissionRequestMethod.invoke(this.activity, new Object[]{new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Integer.valueOf(1000)});
        } catch (Throwable e) {
            // Any failure, such as the method being absent, is only logged, and this handler does
            // not show the prompt again.
            Log.w("TESTFAIRYSDK", "requestPermissionsMethod error", e);
        }
    }
}
