/*
 * Handles the verify-tester reply. A tester id becomes the session credentials and the account
 * check resumes. A reply without one shows an exit dialog with the server message and the e-mail
 * accounts on the device.
 */
package com.lanviza.sdk.activities;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.http.HttpCallback;
import com.lanviza.sdk.LanviZa;
import com.lanviza.util.AccountUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class VerifyTesterCallback extends HttpCallback {
    final WelcomeActivity activity;

    VerifyTesterCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        Log.v("TESTFAIRYSDK", "verifyTester returned");

        try {
            JSONObject jsonContent = new JSONObject(response);
            // -1 marks a reply with no testerId. optString gives "" when secret is missing, and
            // that empty secret is still stored if an id came back.
            int testerId = jsonContent.optInt("testerId", -1);
            String secret = jsonContent.optString("secret");

            if (testerId != -1) {
                LanviZa.getInstance().getSessionAsset().setCredentials(testerId, secret);
                // update the session asset with new inputs
                LanviZa.getInstance().reloadSessionAsset(activity);
                activity.checkAccountAndContinue();
            } else {
                // Required on this path: if it is absent, getString throws and the catch shows the
                // generic error.
                String message = jsonContent.getString("message");

                // If the broader lookup below also returns null, the iterator call throws and the
                // generic error is shown instead.
                List emails = AccountUtils.getAccountsByType(activity, "com.lanviza.app");

                // if this fails, look for any email
                if (emails == null)
                    emails = AccountUtils.getAccountsByType(activity, null);

                // compose message text
                String messageText = message + "\nEmails on device: \n";
                for (Iterator iterator = emails.iterator(); iterator.hasNext(); messageText = messageText + "\t* " + (String) iterator.next() + "\n") {
                    ;
                }
                Log.i("TESTFAIRYSDK", "verifyTester response with error message " + messageText);
                activity.showExitDialog(messageText);
            }
        } catch (Exception ex) {
            Log.e("TESTFAIRYSDK", "Something died", ex);
            activity.showExitDialog(Constants.ERROR_GENERIC);
        }
    }

    @Override
    public void onFailure(Throwable ex, String response) {
        // Only the base class sees the failure; no dialog or progress change is made here.
        super.onFailure(ex, response);
    }
}
