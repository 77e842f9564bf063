package com.lanviza.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Captures the view hierarchy of the given activity on the UI thread.
 */
class ScreenCaptureTask implements Runnable {

	final Activity activity;
	final ArrayList extraRoots;
	final DialogCollectorTask owner;

	ScreenCaptureTask(
			DialogCollectorTask owner,
			Activity activity,
			ArrayList extraRoots
	) {
		this.owner = owner;
		this.activity = activity;
		this.extraRoots = extraRoots;
	}

	/**
	 * Runs on the UI thread, so its full duration blocks that thread.
	 */
	@Override public void run() {

		final long start = System.currentTimeMillis();

		final View rootView = activity.getWindow().getDecorView().getRootView();

		owner.fairy.appInfo.setScreenName(owner.fairy.getCurrentActivityName());

		owner.fairy.appInfo.captureView(rootView, owner.fairy.secureViewIds, extraRoots, owner.fairy.frameSink);

		// if view capture takes more than 100ms, report it on log
		final long took = System.currentTimeMillis() - start;
		// captureTime grows on every run. The log line appears only for runs of 100 ms or more.
		if (took >= 100L) {
			Log.d("TESTFAIRYSDK", "Screen capture took " + took + " ms on UI thread");
		}
		owner.fairy.timingStats.captureTime += took;
	}
}
