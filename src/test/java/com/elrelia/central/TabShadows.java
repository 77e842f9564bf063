package com.elrelia.central;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost, TabActivity and LocalActivityManager run, so that ElreLiaActivity's tabs start
 * their activities: Robolectric's own shadows of these only record the tab specs. Listed for every test
 * and the start run with shadows= in robolectric.properties.
 */
public class TabShadows {

	/**
	 * These empty shadows replace Robolectric's own, so the real framework code runs. Host keeps
	 * ShadowViewGroup's view handling.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group, as TabActivity extends ActivityGroup in the framework.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/**
	 * On SDK 35 LocalActivityManager asks whether a tab's intent is meant for the SDK sandbox, which
	 * isn't there.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every tab intent is then started as an ordinary local activity.
			return false;
		}
	}
}
