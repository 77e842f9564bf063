/*
 * Handles the send button on the feedback screen. It reads the text and e-mail fields; if they
 * fail validation it shows an error dialog and stops. Otherwise it saves the e-mail, opens a
 * progress dialog and posts the feedback. The progress dialog is stored on the activity so
 * FeedbackResponseCallback can close it when the reply arrives.
 */
package com.lanviza.sdk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanviza.Constants;
import com.lanviza.net.ApiClient;
import com.lanviza.http.RequestParams;
import com.lanviza.sdk.LanviZa;
import com.lanviza.util.DialogFactory;
import com.lanviza.util.EmailValidator;

class SendFeedbackClickListener implements View.OnClickListener {
    final ProvideFeedbackActivity activity;

    SendFeedbackClickListener(ProvideFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {

        // 1002 is the feedback text field, 1003 the e-mail field
        final EditText textEditText = (EditText) activity.findViewById(1002);
        final EditText emailEditText = (EditText) activity.findViewById(1003);

        final String text = textEditText.getText().toString();
        final String email = emailEditText.getText().toString();

        // The e-mail is checked only when the activity shows that field. Text is tested first, so
        // an empty message wins over a bad address: text "" with e-mail "x" shows the
        // empty-message title.
        if (text.isEmpty() || (activity.shouldShowEmail() && (email.isEmpty() || !EmailValidator.isValid(email)))) {
            final AlertDialog.Builder builder = DialogFactory.createBuilder(activity);

            // show error message
            if (text.isEmpty()) {
                builder.setTitle("Can't send an empty message, please type something.");
            } else if (email.isEmpty()) {
                builder.setTitle("Please enter your email address.");
            } else if (!EmailValidator.isValid(email)) {
                builder.setTitle("Invalid email address, try again.");
            }

            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            if (!activity.isFinishing())
                dialog.show();

            return;

        } else {
            // Saved on every valid send, even when the e-mail field is hidden.
            activity.saveEmail(email);
        }

        hideSoftKeyboard();

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setTitle("Sending Feedback..");
        // This later call replaces STYLE_SPINNER, so the dialog shown is horizontal; the null
        // number format hides the count text.
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setProgressNumberFormat(null);
        // Cancelling goes through the activity's listener. The stored reference is what
        // FeedbackResponseCallback checks before it shows its result.
        activity.progressDialog.setOnCancelListener(activity.cancelListener);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.show();
        LanviZa.onShow(activity.progressDialog);
        // The launching intent must carry extras with the session token and timestamp. Without
        // them the bundle is null and the puts below throw.
        Bundle bundle = activity.getIntent().getExtras();

        RequestParams params = new RequestParams();
        params.put("sessionToken", bundle.getString(Constants.EXTRA_SESSION_TOKEN));
        params.put("text", text);
        // The timestamp extra is read as a float and sent as its decimal string, for example 12.5f
        // becomes "12.5".
        params.put("timestamp", String.valueOf(bundle.getFloat(Constants.EXTRA_TIMESTAMP)));

        if (activity.shouldShowEmail()) {
            params.put("reporterEmail", email);
        }

        // The server address is read from the session asset at send time.
        ApiClient client = new ApiClient(LanviZa.getInstance().getSessionAsset().getServerEndpoint());
        client.sendFeedback(params, new FeedbackResponseCallback(activity));
    }

    /**
     * Hide the software keyboard if exists
     */
    private void hideSoftKeyboard() {
        try {
            // The window token comes from the text field; if the service or the view is missing,
            // the exception is swallowed.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.findViewById(1002).getWindowToken(), 0);
        } catch (Exception e) {
            // keyboard could not be hidden, nothing else to do
        }
    }
}
