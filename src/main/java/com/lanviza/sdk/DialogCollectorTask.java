/*
 * Timer task that decides on each tick whether to record a video frame. It gathers the root views
 * of showing dialogs and of the current toast and posts a ScreenCaptureTask with them to the
 * current activity's UI thread. While recording is paused with a screenshot pending, it resends
 * that screenshot instead. The frameBusy, isCapturingView and lastCaptureTime fields of the shared
 * LanviZa instance throttle captures so that ticks do not overlap.
 */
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
            // In Wi-Fi-only mode without Wi-Fi, recording is paused and nothing is captured on
            // this tick.
            if (this.fairy.options.isVideoOnlyWifiEnabled() && !NetworkUtils.isWifiConnected()) {
                this.fairy.pauseRecording();
            } else if (!CrashHandler.isCrashing() && this.fairy.session != null && this.fairy.getCurrentActivity() != null) {
                Activity activity = this.fairy.getCurrentActivity();
                // Throttle: with a 1000 ms interval and a last capture at 5000, a tick at 5600
                // (600 elapsed) is skipped and a tick at 6000 proceeds.
                if (activity != null && !this.fairy.frameBusy && !this.fairy.isCapturingView && System.currentTimeMillis() - this.fairy.lastCaptureTime >= this.fairy.options.getScreenshotInterval()) {
                    // A fresh capture runs unless recording is paused and a pending screenshot
                    // exists; in that case control falls through to the resend below.
                    if (!this.fairy.recordingPaused || this.fairy.pendingScreenshot == null) {
                        this.fairy.frameBusy = true;
                        ArrayList<Object> allViews = new ArrayList(2);
                        synchronized (this.fairy.dialogs) {
                            for (WeakReference<Dialog> dlg : this.fairy.dialogs) {
                                Dialog dialog = dlg.get();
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
                        activity.runOnUiThread(new ScreenCaptureTask(this, activity, allViews));
                        return;
                    }
                    this.fairy.frameBusy = true;
                    LanviZa.resendScreenshot(this.fairy, this.fairy.pendingScreenshot);
                }
            }
        }
    }
}
