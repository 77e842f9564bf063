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
        if (this.fairy.rootViewRef != null && this.fairy.rootViewRef.get() != null) {
            ((View) this.fairy.rootViewRef.get()).post(this.fairy.captureRunnable);
        }
    }
}
