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
        if (this.fairy.rootViewRef != null) {
            View view = (View) this.fairy.rootViewRef.get();
            if (view != null) {
                View rootView = ViewUtils.findRootView(view);
                if (!(this.fairy.isCapturing || this.fairy.isCapturingView || rootView.getWidth() <= 0 || rootView.getHeight() <= 0)) {
                    this.fairy.isCapturingView = true;
                    this.fairy.isCapturing = true;
                    this.fairy.screenshotCapturer.capture(rootView, this.fairy.screenshotListener, new ArrayList(), this.fairy.screenshotOptions);
                    this.fairy.isCapturingView = false;
                    this.fairy.isCapturing = false;
                }
            }
        }
    }
}
