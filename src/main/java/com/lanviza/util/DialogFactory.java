package com.lanviza.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's dialogs.
 */
public class DialogFactory {

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Null-safe; a dialog whose window is already gone is ignored.
     */
    public static void dismiss(DialogInterface dialog) {
        if (dialog != null) {
            // Every Exception is swallowed, not only the one for a gone window, so teardown code
            // goes on.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // already dismissed
            }
        }
    }
}
