package com.lanviza.sdk;

import android.util.Log;

import java.util.TimerTask;

class AudioRecordTask extends TimerTask {

	final LanviZa fairy;

	private InstrAudioRecord recorder;
	private byte[] readBuffer;
	private boolean paused = false;

	/**
	 * The readBuffer size sets how many bytes each run reads.
	 */
	public AudioRecordTask(LanviZa fairy, InstrAudioRecord recorder, int bufferSizeInBytes) {
		this.fairy = fairy;
		this.recorder = recorder;
		this.readBuffer = new byte[bufferSizeInBytes];
	}

	/**
	 * On entering the background, the buffer is flushed once, but only if it holds 64 KiB. Reads
	 * then stop until the app returns to the foreground. Each read buffers and uploads inside
	 * InstrAudioRecord.
	 */
	@Override
	public void run() {
		// check if session is still active, otherwise stop any audio recording
		if (!fairy.isSessionActive()) {
			Log.v("TESTFAIRYSDK", "Session is no longer valid, stopping audio recording");
			recorder.stop();
			// stop this timer task
			cancel();
			return;
		}

		// application has gone to background
		if (fairy.inForeground == true && paused == false) {
			// send existing buffer before pausing
			paused = true;
			recorder.flushGracefully();
			return;
		}

		// application has come back from background
		if (fairy.inForeground == false && paused == true) {
			// resume reading audio
			paused = false;
		}

		if (paused) {
			return;
		}

		// actually read the data so it can be uploaded later
		recorder.read(readBuffer, 0, readBuffer.length);
	}

}
