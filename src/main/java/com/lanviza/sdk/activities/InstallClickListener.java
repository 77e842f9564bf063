/*
 * Install button handler of the mandatory-update dialog: it reopens the system installer on the
 * downloaded apkFile with the same flags and request code 1 as onSuccess, so the result again
 * reaches onActivityResult.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallClickListener implements DialogInterface.OnClickListener {
    final AutoUpdateActivity activity;

    InstallClickListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(this.activity.apkFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivityForResult(intent, 1);
    }
}
