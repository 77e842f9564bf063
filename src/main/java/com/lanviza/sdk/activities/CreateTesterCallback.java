/*
 * Handles the create-tester HTTP reply for the welcome screen. A good reply's tester id and secret
 * become the session credentials, the session asset is reloaded and the account check resumes. Any
 * failure ends in an exit dialog.
 */
package com.lanviza.sdk.activities;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.http.HttpCallback;
import com.lanviza.sdk.LanviZa;

import java.net.ConnectException;

import org.json.JSONObject;

class CreateTesterCallback extends HttpCallback {
    final WelcomeActivity activity;

    CreateTesterCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);

        // Dismissed first, so the spinner is gone on both the success path and the parse-error
        // path.
        activity.dismissProgress();
        Log.v("TESTFAIRYSDK", "createTester returned");
        // getInt and getString throw on a missing key, so a reply without testerId or secret lands
        // in the catch and shows the generic error.
        try {
            JSONObject jsonContent = new JSONObject(response);
            int testerId = jsonContent.getInt("testerId");
            String secret = jsonContent.getString("secret");

            LanviZa.getInstance().getSessionAsset().setCredentials(testerId, secret);
            // update the session asset with new inputs
            LanviZa.getInstance().reloadSessionAsset(activity);

            activity.checkAccountAndContinue();
        } catch (Exception ex) {
            Log.e("TESTFAIRYSDK", "Something died", ex);
            activity.showExitDialog(Constants.ERROR_GENERIC);
        }
    }

    @Override
    public void onFailure(Throwable ex, String response) {
        super.onFailure(ex, response);

        activity.dismissProgress();
        Log.e("TESTFAIRYSDK", "createTester failed with " + response, ex);
        String msg = Constants.ERROR_GENERIC;
        // Only a ConnectException gets the connection message; every other throwable, null
        // included, keeps the generic one.
        if (ex instanceof ConnectException) {
            msg = Constants.ERROR_CONNECTION;
        }

        activity.showExitDialog(msg);
    }
}
