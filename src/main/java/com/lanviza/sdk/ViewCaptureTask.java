/*
 * Takes the view held in touchView, finds its root with ViewUtils.findRootView, and has appInfo
 * capture that root into frameSink, passing secureViewIds and an empty list.
 */
package com.lanviza.sdk;

import android.view.View;

import com.lanviza.util.ViewUtils;

import java.util.ArrayList;

/**
 * Captures a screenshot of the current root view.
 */
class ViewCaptureTask implements Runnable {
    final LanviZa fairy;

    ViewCaptureTask(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        if (this.fairy.touchView != null) {
            View view = (View) this.fairy.touchView.get();
            if (view != null) {
                View rootView = ViewUtils.findRootView(view);
                // Skips when another capture holds frameBusy or isCapturingView, or when the root
                // has zero width or height, as it does before layout.
                if (!(this.fairy.frameBusy || this.fairy.isCapturingView || rootView.getWidth() <= 0 || rootView.getHeight() <= 0)) {
                    this.fairy.isCapturingView = true;
                    this.fairy.frameBusy = true;
                    // The capture call is synchronous, so both flags are cleared as soon as it
                    // returns.
                    this.fairy.appInfo.captureView(rootView, this.fairy.secureViewIds, new ArrayList(), this.fairy.frameSink);
                    this.fairy.isCapturingView = false;
                    this.fairy.frameBusy = false;
                }
            }
        }
    }
}
