package com.lanviza.sdk;

import java.util.TimerTask;

/**
 * A TimerTask, so run executes on the thread of the Timer it was scheduled on.
 */
class PendingReportsTask extends TimerTask {

	final LanviZa fairy;

	PendingReportsTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void run() {
		// Each run sends pending reports through crashHandler, not eventQueue.
		fairy.crashHandler.sendPendingReports(fairy.filesDirPath);
	}
}
