/*
 * Click handler for the RedirectAction dialog. It opens the action's URL with a VIEW intent when
 * the URL is http or https, otherwise it brings up the home screen, and then it kills the app's
 * own process.
 */
package com.lanviza.sdk.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

class RedirectClickListener implements DialogInterface.OnClickListener {
    final RedirectAction action;
    final Activity activity;

    RedirectClickListener(RedirectAction action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.action.getUrl() != null && (this.action.getUrl().startsWith("http://") || this.action.getUrl().startsWith("https://"))) {
            Log.d("TESTFAIRYSDK", "Redirecting to " + this.action.getUrl());
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.action.getUrl()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            Process.killProcess(Process.myPid());
        }
        // The home intent brings the launcher to the front before the process is killed.
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(i);
        Process.killProcess(Process.myPid());
    }
}
