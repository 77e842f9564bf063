/*
 * Timer task that reports fairy.callCount as fps, meaning the count since its previous run, along
 * with the fpsCounter totals.
 */
package com.lanviza.sdk;

import com.lanviza.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

class FpsTask extends TimerTask {

	final LanviZa fairy;

	FpsTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void run() {
		int fps = fairy.callCount;
		fairy.callCount = 0;
		// An idle interval sends no event and leaves fpsCounter unreset, so its totals carry over
		// to the next report.
		if (fps > 0) {
			try {
				Map map = new HashMap();
				map.put("fps", fps);
				map.put("drawCalls", fairy.fpsCounter.drawCalls);
				map.put("triangles", fairy.fpsCounter.triangles);
				Event msg = new Event(11, map);
				fairy.eventQueue.addEvent(msg);
				fairy.fpsCounter.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
