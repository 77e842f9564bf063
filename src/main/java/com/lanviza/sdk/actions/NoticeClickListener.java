package com.lanviza.sdk.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

/**
 * OK on the build-expired notice: like the redirect's button without an address, it goes to the
 * home screen and ends the process, since the expired build is not to be used.
 */
class NoticeClickListener implements DialogInterface.OnClickListener {
    final NoticeAction action;
    final Activity activity;

    NoticeClickListener(NoticeAction action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        this.activity.startActivity(home);
        Process.killProcess(Process.myPid());
    }
}
