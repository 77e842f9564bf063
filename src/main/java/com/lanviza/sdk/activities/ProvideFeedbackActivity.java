/*
 * Full-screen feedback form built in code: a bold title at the top, a Cancel and Send button bar
 * at the bottom, and between them an optional email field above a feedback text area. Lifecycle,
 * back, touch and key events are reported to LanviZa before the framework handles them, and a
 * static flag tracks whether the form is in the foreground. The email field is prefilled from this
 * activity's private preferences, which saveEmail writes under the same key. Send goes to
 * SendFeedbackClickListener, and Cancel finishes the activity.
 */
package com.lanviza.sdk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanviza.Constants;
import com.lanviza.sdk.LanviZa;

public class ProvideFeedbackActivity extends Activity {
    /**
     * Static, so code outside the activity can read it; it is true between onResume and onPause.
     */
    public static boolean visible = false;
    private View.OnClickListener cancelButtonListener = new FeedbackCancelButtonListener(this);
    /**
     * Package-visible while the other listeners are private; it finishes the activity when a
     * dialog is cancelled.
     */
    DialogInterface.OnCancelListener cancelListener = new FeedbackCancelListener(this);
    private DialogInterface.OnDismissListener dismissListener = new FeedbackDismissListener(this);
    ProgressDialog progressDialog;
    private View.OnClickListener sendListener = new SendFeedbackClickListener(this);

    /**
     * Each override reports the event to LanviZa first and then lets the framework handle it, so
     * tracking sees the event even if super consumes it.
     */
    public void onBackPressed() {
        LanviZa.onBackPressed(this);
        super.onBackPressed();
    }

    protected void onResume() {
        LanviZa.onActivityResumed(this);
        super.onResume();
        visible = true;
    }

    protected void onPause() {
        LanviZa.onActivityPaused(this);
        super.onPause();
        visible = false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        LanviZa.onDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean dispatchKeyEvent(KeyEvent ev) {
        LanviZa.onDispatchKeyEvent(ev);
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Reads the EXTRA_ASK_EMAIL boolean; with no extras or no key the result is false, which keeps
     * the email field hidden.
     */
    final boolean shouldShowEmail() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            return bundle.getBoolean(Constants.EXTRA_ASK_EMAIL, false);
        }
        return false;
    }

    final void saveEmail(String email) {
        // Null or empty input is ignored, so an address stored earlier is kept.
        if (email != null && !email.isEmpty()) {
            try {
                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Uses the same key that loadEmail reads; commit writes synchronously, and any
                // failure is dropped so the feedback flow goes on.
                editor.putString("pbz.grfgsnvel.srrqonpxErcbegreRznvy", email);
                editor.commit();
            } catch (Throwable e) {
            }
        }
    }

    private String loadEmail() {
        try {
            // getPreferences keeps a file private to this activity class; a missing key or any
            // error yields an empty string, which leaves the field blank.
            return getPreferences(MODE_PRIVATE).getString("pbz.grfgsnvel.srrqonpxErcbegreRznvy", "");
        } catch (Throwable e) {
            return "";
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        LanviZa.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        this.progressDialog = null;
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // adjustResize shrinks the window for the soft keyboard, so the button bar stays visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);
        root.setBackgroundColor(Color.WHITE);
        TextView tv = new TextView(this);
        // IDs 1000 and 1001 let the form's BELOW and ABOVE rules refer to the title and the button
        // bar.
        tv.setId(1000);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(17.0f);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(titleParams);
        tv.setText("Feedback Form");
        tv.setPadding(5, 10, 0, 15);
        tv.setTextColor(Color.BLACK);
        root.addView(tv);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout bottomLinearLayout = new LinearLayout(this);
        bottomLinearLayout.setId(1001);
        bottomLinearLayout.setLayoutParams(bottomParams);
        bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelBtn = new Button(this);
        // A weight of 1 on both buttons splits the bar's width equally between them.
        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        cancelBtn.setLayoutParams(cparams);
        cancelBtn.setText("Cancel");
        cancelBtn.setOnClickListener(this.cancelButtonListener);
        bottomLinearLayout.addView(cancelBtn);
        Button sendBtn = new Button(this);
        cparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        sendBtn.setLayoutParams(cparams);
        sendBtn.setText("Send");
        sendBtn.setOnClickListener(this.sendListener);
        bottomLinearLayout.addView(sendBtn);
        root.addView(bottomLinearLayout);
        LinearLayout.LayoutParams emailLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailLP.setMargins(3, 3, 3, 0);
        EditText emailEditText = new EditText(this);
        emailEditText.setLayoutParams(emailLP);
        emailEditText.setTextSize(12.0f);
        // 33 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_EMAIL_ADDRESS (32), which
        // gives an email keyboard.
        emailEditText.setInputType(33);
        emailEditText.setHint("Your email");
        emailEditText.setText(loadEmail());
        emailEditText.setId(1003);
        emailEditText.setTextColor(Color.BLACK);
        emailEditText.setBackgroundColor(Color.WHITE);
        // Hidden and taking no space by default; it is shown only when the launching intent asks
        // for an email.
        emailEditText.setVisibility(View.GONE);
        if (shouldShowEmail()) {
            emailEditText.setVisibility(View.VISIBLE);
        }
        // MATCH_PARENT height lets the feedback area fill what remains of the form below the email
        // field.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.setMargins(3, 3, 3, 3);
        EditText editText = new EditText(this);
        editText.setLayoutParams(textParams);
        editText.setTextSize(12.0f);
        editText.setGravity(Gravity.TOP);
        editText.setHint("Please provide feedback here..");
        editText.setText("");
        editText.setId(1002);
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored between the title and the button bar, so the form stretches over the space they
        // leave.
        formParams.addRule(RelativeLayout.BELOW, tv.getId());
        formParams.addRule(RelativeLayout.ABOVE, bottomLinearLayout.getId());
        formParams.setMargins(5, 0, 5, 5);
        LinearLayout formLayout = new LinearLayout(this);
        formLayout.setLayoutParams(formParams);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setBackgroundColor(Color.GRAY);
        formLayout.addView(emailEditText);
        formLayout.addView(editText);
        root.addView(formLayout);
        setContentView(root);
    }
}
