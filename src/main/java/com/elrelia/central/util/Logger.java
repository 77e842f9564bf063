package com.elrelia.central.util;

import android.util.Log;

/**
 * The application's log, written to the platform log.
 */
public final class Logger {

	/**
	 * Static methods only; each call passes straight to android.util.Log.
	 */
	private Logger() {
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
