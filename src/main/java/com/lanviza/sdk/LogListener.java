/*
 * Turns each logcat line into a queued log event. Tags carrying secure view ids and correlation
 * ids are handled specially, and some system tags are skipped.
 */
package com.lanviza.sdk;

import com.lanviza.Event;
import com.lanviza.logcat.LogcatListener;
import com.lanviza.logcat.LogcatReader;
import com.lanviza.logcat.ProcessLogcatReader;

import java.util.HashMap;
import java.util.Map;

class LogListener implements LogcatListener {

	final LanviZa fairy;

	LogListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void onLine(String level, String tag, String message) {

		try {
			// A non-numeric message makes Integer.valueOf throw, and the empty catch drops the
			// line.
			if (tag.equals("lanviza-secure-viewid")) {

				fairy.secureViewIds.add(Integer.valueOf(message));
				return;

			} else if (tag.equals("lanviza-correlation-id")
					|| tag.equals("lanviza-correlation")) {

				// Only the first correlation id is kept and sent. Unlike secure ids, correlation
				// lines still go on to be queued as log events.
				if (fairy.correlationId == null) {
					fairy.correlationId = message;
					fairy.sendCorrelationId();
				} else {
					LanviZa.logVerbose(fairy, "Correlation id already sent, ignoring request");
				}
			}

			// ignore messages from Android
			if (tag.equals("dalvikvm")
					|| tag.equals("libc")
					|| tag.equals("memmalloc")
					|| tag.equals("NativeCrypto")
					) {
				return;
			}

			Map map = new HashMap(4);
			map.put("level", level);
			map.put("tag", tag);
			map.put("text", message);

			Event msg = new Event(1, map);
			fairy.eventQueue.addEvent(msg);
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	@Override
	public void onStopped() {
		if (fairy.logReader instanceof LogcatReader) {
			// log file reader failed, fall back to the logcat reader
			LanviZa.logVerbose(fairy, "LogFileReader fail, start LogcatReader");
			fairy.logReader = new ProcessLogcatReader(this);
			fairy.logReader.start();
		} else {
			// Any other reader stopping queues app state event 3 and forces the queue to flush.
			fairy.eventQueue.addEvent(LanviZa.appStateEvent(3));
			fairy.eventQueue.forceFlush();
		}
	}
}
