/*
 * Handles the upload result for one screenshot. Failure pauses recording and marks the network
 * unavailable; success reports the byte count and resumes recording.
 */
package com.lanviza.sdk;

import com.lanviza.http.HttpCallback;

class ScreenshotCallback extends HttpCallback {

	final LanviZa fairy;
	private int frameBytes;

	public ScreenshotCallback(LanviZa fairy, int frameBytes) {
		this.fairy = fairy;
		this.frameBytes = frameBytes;
	}

	@Override
	public void onFailure(Throwable e, String responseBody) {
		super.onFailure(e, responseBody);
		LanviZa.logVerbose(fairy, "Failed to send screenshot # " + fairy.frameSeq + ", Message: " + e.getMessage());
		fairy.onDataNetworkUnavailable();

		// slow down screenshot capture
		fairy.pauseRecording();
	}

	@Override
	public void onSuccess(String response) {
		super.onSuccess(response);

		if (fairy.networkMonitor != null) {
			// frameBytes is the compressed JPEG size that ScreenshotTask passes in; the first
			// argument is always 0.
			fairy.networkMonitor.onFrameSent(0L, frameBytes);
		}
		fairy.onDataNetworkAvailable();

		// upload succeeded, resume capture
		fairy.resumeRecording();
	}

}
