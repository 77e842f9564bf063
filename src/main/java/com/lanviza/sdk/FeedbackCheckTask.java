/*
 * Timer task that passes fairy and the current activity to LanviZa.access$9000, but only while
 * fairy.buildExpiredHandler is set and a current activity exists.
 */
package com.lanviza.sdk;

import android.app.Activity;

import java.util.TimerTask;

class FeedbackCheckTask extends TimerTask {

	final LanviZa fairy;

	FeedbackCheckTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void run() {
		if (fairy.buildExpiredHandler != null) {
			Activity activity = fairy.getCurrentActivity();
			if (activity != null) {
				LanviZa.access$9000(fairy, activity);
			}
		}
	}
}
