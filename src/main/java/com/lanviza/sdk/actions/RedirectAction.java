/*
 * An Action carrying a title, button text and URL. Its start method opens WelcomeActivity with the
 * action as the expire extra. Its show method presents a non-cancelable info dialog whose single
 * button goes to RedirectClickListener, which reads the URL.
 */
package com.lanviza.sdk.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanviza.sdk.activities.WelcomeActivity;
import com.lanviza.util.DialogFactory;

public class RedirectAction implements Action {

    private String title;
    private String buttonText;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void start(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("expire", this);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

    }

    @Override
    public void show(Activity activity) {
        DialogInterface.OnClickListener buttonListener = new RedirectClickListener(this, activity);
        AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
        builder.setTitle(getTitle());
        // Not cancelable, so back and outside touches cannot close the dialog and the only way out
        // is the button.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(getButtonText(), buttonListener);
        AlertDialog d = builder.create();
        d.show();
    }
}
