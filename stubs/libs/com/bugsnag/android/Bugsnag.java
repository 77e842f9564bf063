/*
 * Stand-in for Bugsnag's Android notifier (com.bugsnag.android), a crash-reporting service that
 * can't be reached here. It sends nothing.
 */
package com.bugsnag.android;

import android.content.Context;

public final class Bugsnag {
	private Bugsnag() {
	}

	/**
	 * Empty here, unlike Bugsnag, which starts crash reporting.
	 */
	public static void init(Context context) {
	}
}
