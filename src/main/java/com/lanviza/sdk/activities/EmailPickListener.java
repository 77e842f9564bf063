/*
 * Handles a pick in the e-mail chooser. A listed address starts authentication with it, and any
 * later position opens the add-account settings; the dialog is dismissed either way.
 */
package com.lanviza.sdk.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.lanviza.util.DialogFactory;

import java.util.List;

class EmailPickListener implements DialogInterface.OnClickListener {
    final WelcomeActivity activity;
    /**
     * Only its size is read here. The address comes from the adapter, so the adapter's first
     * emails.size() items must be these addresses.
     */
    final List emails;
    final ArrayAdapter adapter;

    EmailPickListener(WelcomeActivity activity, List emails, ArrayAdapter adapter) {
        this.activity = activity;
        this.emails = emails;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {
        // positions past the e-mail list ask for an e-mail instead
        if (pos >= emails.size()) {
            // Example: with two e-mails, positions 0 and 1 authenticate and position 2 lands here.
            activity.openAddAccountSettings();
        } else {
            String email = (String) adapter.getItem(pos);
            Log.v("TESTFAIRYSDK", "You have selected email " + email);
            activity.startAuthentication(email);
        }
        DialogFactory.dismiss(dialog);
    }
}
