/*
 * An Action holding the app name, new version and upgrade URL. Its start method passes them as the
 * appName, newVersion and upgradeUrl extras to AutoUpdateActivity, which reads those same keys in
 * onResume to download the update.
 */
package com.lanviza.sdk.actions;

import android.app.Activity;
import android.content.Intent;

import com.lanviza.sdk.activities.AutoUpdateActivity;

public class UpdateAction implements Action {

    private String appName;
    private String newVersion;
    private String upgradeUrl;

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public void start(Activity activity) {
        Intent intent = new Intent(activity, AutoUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK combined with CLEAR_TASK starts AutoUpdateActivity in a fresh task and clears
        // the activities already in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("appName", getAppName());
        intent.putExtra("upgradeUrl", getUpgradeUrl());
        intent.putExtra("newVersion", getNewVersion());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void show(Activity activity) {
    }
}
