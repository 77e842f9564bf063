package com.lanviza.sdk;

import java.util.TimerTask;

class FlushTask2 extends TimerTask {

	final LanviZa fairy;

	FlushTask2(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void run() {
		// Each run sends pending events through eventSender, not eventQueue.
		fairy.eventSender.sendPendingReports(fairy.filesDirPath);
	}
}
