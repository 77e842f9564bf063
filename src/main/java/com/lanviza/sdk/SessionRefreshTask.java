/*
 * Timer task that calls fairy.onIdle and then fairy.resetTimingStats on each run.
 */
package com.lanviza.sdk;

import java.util.TimerTask;

class SessionRefreshTask extends TimerTask {

	final LanviZa fairy;

	SessionRefreshTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override public void run() {
		fairy.onIdle();
		fairy.resetTimingStats();
	}
}
