/*
 * Runnable posted by onFailure so that showPermissionPrompt builds its dialog on the UI thread.
 */
package com.lanviza.sdk.activities;

class PermissionPromptRunnable implements Runnable {
    final AutoUpdateActivity activity;

    PermissionPromptRunnable(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.showPermissionPrompt();
    }
}
