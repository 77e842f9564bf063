package com.lanviza.sdk;

import android.view.View;

import java.util.TimerTask;

/**
 * Posts the capture runnable to the queue of the current root view,
 * so it runs on the UI thread.
 * */
class ViewPostTask extends TimerTask {
    final LanviZa fairy;

    ViewPostTask(LanviZa fairy) {
        this.fairy = fairy;
    }

    @Override
    public void run() {
        // Does nothing while no view is tracked or the referenced view has been collected.
        if (this.fairy.touchView != null && this.fairy.touchView.get() != null) {
            ((View) this.fairy.touchView.get()).post(this.fairy.viewCaptureTask);
        }
    }
}
