/*
 * Stand-in for the Flurry analytics agent (com.flurry.android), an analytics service that can't be
 * reached here. Sessions are neither recorded nor sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	/**
	 * Empty here, unlike Flurry, which starts a session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
