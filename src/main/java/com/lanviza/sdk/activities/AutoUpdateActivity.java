/*
 * Activity that downloads an update APK and hands it to the system installer. On resume, unless a
 * download is running or the installer has already returned, it first checks storage permission
 * and asks for it if missing. It then shows a progress dialog and starts an ApkDownloader into the
 * cache directory, with this activity as listener. Download callbacks post dialog changes to the
 * UI thread through small Runnables. Success launches the install intent with request code 1, and
 * each return shows a mandatory-update dialog offering Install or Exit.
 */
package com.lanviza.sdk.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;

import com.lanviza.net.ApkDownloader;
import com.lanviza.net.DownloadListener;
import com.lanviza.sdk.LanviZa;
import com.lanviza.util.DialogFactory;

import java.io.File;

public class AutoUpdateActivity extends Activity implements DownloadListener {
    /**
     * Target file of the download; InstallClickListener reads it to relaunch the installer.
     */
    File apkFile;
    ProgressDialog progressDialog;
    /**
     * Non-null while a download is under way; onResume starts a new download only while this is
     * null.
     */
    private ApkDownloader installer;
    private final String mimeType = "application/vnd.android.package-archive";
    /**
     * Request code for the install intent; onActivityResult and InstallClickListener both use 1 to
     * match it.
     */
    private final int requestCode = 1;

    /**
     * Set once the installer reports back, which stops onResume from downloading again.
     */
    private boolean returnedFromInstall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnedFromInstall = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download already under way goes on; coming back to the screen starts no other one.
        if (!returnedFromInstall && installer == null) {

            // Without storage permission nothing is downloaded; the prompt's Continue asks for it,
            // and onResume runs again after the system dialog closes.
            if (!hasStoragePermission()) {
                // okay, we do not have permission from user
                // in order to proceed, we need to ask for this permission
                showPermissionPrompt();
            } else if (getIntent() != null && getIntent().getExtras() != null) {
                String appName = getIntent().getExtras().getString("appName");
                String newVersion = getIntent().getExtras().getString("newVersion");
                String upgradeUrl = getIntent().getExtras().getString("upgradeUrl");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LinearLayout parent = new LinearLayout(this);
                parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                parent.setBackgroundColor(Color.LTGRAY);
                setContentView(parent);
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMax(0);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Downloading " + appName + " " + newVersion);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // setProgressNumberFormat exists only from API 14, hence the version check;
                    // the numbers shown are the kilobyte values computed by
                    // ProgressUpdateRunnable.
                    progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
                }
                progressDialog.show();
                LanviZa.onShow(progressDialog);
                File cacheDir = resolveCacheDir(this);
                // The file name is fixed, so each download writes to the same file in the chosen
                // cache directory.
                apkFile = new File(cacheDir, "/lanviza-upgrade-1.apk");
                installer = new ApkDownloader(upgradeUrl, apkFile);
                installer.setListener(this);
                installer.start();
            }
        }
    }

    private boolean hasStoragePermission() {
        boolean hasPermession = true;
        // Below API 23 the check is skipped and true is returned, since runtime permissions begin
        // at API 23.
        if (Build.VERSION.SDK_INT > 22) {
            int hasWrite = this.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (PackageManager.PERMISSION_GRANTED != hasWrite) {
                Log.d("TESTFAIRYSDK", "no write_external_storage");
                hasPermession = false;
            }
        }
        return hasPermession;
    }

    final void showPermissionPrompt() {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle("Update required")
                .setMessage("In order to download and save the update, we need to access your device storage")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_popup_sync)
                .setPositiveButton("Continue", new PermissionRequestListener(this))
                .setNegativeButton("Exit", new ExitClickListener(this))
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step catches its own exceptions, so a failing dismiss cannot stop the
        // download from being cancelled.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.v("TESTFAIRYSDK", "Dismissing previous dialog, because visible");
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (java.lang.Exception e) {
        }

        try {
            if (installer != null) {
                installer.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDownloadStarted()
    {

    }

    @Override
    public void onFailure() {
        // The dialog is dropped here so that the retry path in onResume builds a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.v("TESTFAIRYSDK", "Dismissing previous dialog, because visible");
            progressDialog.dismiss();
            progressDialog = null;
        }
        // the prompt's Continue brings the user back here, which starts the download again
        installer = null;
        // Posted to the UI thread, since the prompt builds a dialog, whichever thread the
        // downloader calls back on.
        runOnUiThread(new PermissionPromptRunnable(this));
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new InstallerDismissRunnable(this));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(this.apkFile), this.mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The VIEW intent with the APK MIME type opens the package installer; its result arrives
        // in onActivityResult with request code 1.
        startActivityForResult(intent, this.requestCode);
    }

    @Override
    public void onProgress(int total, int bytesRead) {
        runOnUiThread(new ProgressUpdateRunnable(this, total, bytesRead));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onActivityResult(int courseCode, int resultCode, Intent data) {
        super.onActivityResult(courseCode, resultCode, data);
        // Any result, even a cancelled install, shows the mandatory dialog again; only request
        // code 1 marks the installer as returned.
        if (courseCode == 1) returnedFromInstall = true;
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle("Update required")
                .setMessage("Update is mandatory. In order to continue using the app, please install the new version.")
                .setPositiveButton("Install", new InstallClickListener(this))
                .setNegativeButton("Exit", new ExitClickListener(this))
                .setIcon(android.R.drawable.ic_popup_sync)
                .setOnKeyListener(new BackKeyListener(this))
                .setOnCancelListener(null)
                .show();
    }

    @SuppressLint("NewApi")
    public File resolveCacheDir(Context context) {
        File dir = null;
        // Before API 8 there is no getExternalCacheDir, so the app's external cache path is built
        // by hand and set to null if it cannot be created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStorageDirectory().getPath() +
                    "/Android/data/" + context.getPackageName() + "/cache/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        } else {
            dir = context.getExternalCacheDir();
        }
        // Falls back to the internal cache when no external directory is available;
        // getExternalCacheDir, for example, returns null when storage is unmounted.
        return dir == null ? context.getCacheDir() : dir;
    }
}
