package com.lanviza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.lanviza.crash.CrashHandler;
import com.lanviza.net.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;

class DialogCollectorTask extends TimerTask {
    final LanviZa fairy;

    DialogCollectorTask(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        if (this.fairy.options != null && this.fairy.options.isVideoEnabled()) {
            if (this.fairy.options.isVideoOnlyWifiEnabled() && !NetworkUtils.isWifiConnected()) {
                this.fairy.stopVideo();
            } else if (!CrashHandler.isCrashing() && this.fairy.isActivityVisible()) {
                Activity activity = this.fairy.getCurrentActivity();
                if (activity != null && !this.fairy.isCapturing && !this.fairy.isCapturingView && System.currentTimeMillis() - this.fairy.lastCaptureTime >= this.fairy.options.getScreenshotInterval()) {
                    if (!this.fairy.useCustomView || this.fairy.customView == null) {
                        this.fairy.isCapturing = true;
                        ArrayList<Object> allViews = new ArrayList(2);
                        synchronized (this.fairy.dialogs) {
                            for (WeakReference<Dialog> dlg : this.fairy.dialogs) {
                                Dialog dialog = (Dialog) dlg.get();
                                if (dialog != null && dialog.isShowing()) {
                                    View decorView = dialog.getWindow().getDecorView();
                                    if (decorView.isShown()) {
                                        allViews.add(decorView.getRootView());
                                    }
                                }
                            }
                        }
                        WeakReference toastRef = this.fairy.toastRef;
                        if (toastRef != null) {
                            Toast toast = (Toast) toastRef.get();
                            if (toast != null) {
                                allViews.add(toast.getView().getRootView());
                            }
                        }
                        activity.runOnUiThread(new UiCaptureRunnable(this, activity, allViews));
                        return;
                    }
                    this.fairy.isCapturing = true;
                    LanviZa.access$11400(this.fairy, this.fairy.customView);
                }
            }
        }
    }
}
