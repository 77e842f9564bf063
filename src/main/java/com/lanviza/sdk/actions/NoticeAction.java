/*
 * An Action that either opens WelcomeActivity with itself as the expire extra, or shows a
 * non-cancelable alert with the notice title and message whose OK button goes to
 * NoticeClickListener.
 */
package com.lanviza.sdk.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.sdk.activities.WelcomeActivity;
import com.lanviza.util.DialogFactory;

public class NoticeAction implements Action {

    @Override
    public void start(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // Action extends Serializable, so the action itself can travel as an Intent extra.
        intent.putExtra("expire", this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Zero animations make the switch to WelcomeActivity instant.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void show(Activity activity) {
        Log.v("TESTFAIRYSDK", Constants.NOTICE_LOG_MESSAGE);
        DialogInterface.OnClickListener buttonListener = new NoticeClickListener(this, activity);
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        builder.setMessage(Constants.NOTICE_MESSAGE);
        builder.setTitle(Constants.NOTICE_TITLE);
        builder.setPositiveButton("OK", buttonListener);
        builder.setCancelable(false);
        AlertDialog d = builder.create();
        d.show();
    }
}
