/*
 * As application lifecycle callbacks, it passes each forwarded activity straight to a static
 * LanviZa method on the thread that delivers the callback, and keeps no state of its own.
 */
package com.lanviza.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards created, resumed, paused and stopped callbacks to LanviZa. Started, save-state and
 * destroyed callbacks are ignored.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
		// The saved-state bundle is not passed on; only the activity reaches LanviZa.
		LanviZa.onActivityCreated(activity);
	}

	@Override
	public void onActivityStarted(final Activity activity) {}

	@Override
	public void onActivityResumed(final Activity activity) {
		LanviZa.onActivityResumed(activity);
	}

	@Override
	public void onActivityPaused(final Activity activity) {
		LanviZa.onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(final Activity activity) {
		// Stopped maps to LanviZa.onActivityStop, not onActivityStopped.
		LanviZa.onActivityStop(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

}
