package com.lanviza.sdk;

import java.util.TimerTask;

class PendingReportsTask extends TimerTask {

	final LanviZa fairy;

	PendingReportsTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void run() {
		// Each run sends pending events through eventSender, not eventQueue.
		fairy.eventSender.sendPendingReports(fairy.filesDirPath);
	}
}
