package com.lanviza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanviza.Constants;
import com.lanviza.Poll;
import com.lanviza.sdk.activities.AutoUpdateActivity;
import com.lanviza.stub.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {

    /**
     * An app screen, calling the SDK the way the app's activities do.
     */
    public static class Screen extends Activity {
        @Override protected void onCreate(Bundle state) { LanviZa.onActivityCreated(this); super.onCreate(state); }
        @Override protected void onResume() { LanviZa.onActivityResumed(this); super.onResume(); }
        @Override protected void onPause() { LanviZa.onActivityPaused(this); super.onPause(); }
        @Override protected void onStop() { LanviZa.onActivityStop(this); super.onStop(); }
        @Override public boolean dispatchTouchEvent(MotionEvent ev) { LanviZa.onDispatchTouchEvent(ev); return super.dispatchTouchEvent(ev); }
        @Override public boolean dispatchKeyEvent(KeyEvent ev) { LanviZa.onDispatchKeyEvent(ev); return super.dispatchKeyEvent(ev); }
    }

    public static class NextScreen extends Screen {
    }

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void newProcess() throws Exception {
        // every test is a fresh start of the app, so the SDK's singleton is made anew
        Field instance = LanviZa.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void leave() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void lifecycleStartsOneSessionWithTheAssetsProject() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            open(Screen.class);
            screens.get(0).pause();
            open(NextScreen.class);
            Poll.until("session answered", () -> LanviZa.getInstance().eventQueue.isDisabled());

            List<SdkServer.Request> starts = server.received(Constants.METHOD_START_SESSION);
            assertEquals(1, starts.size());
            assertEquals("0-7-3-central-android", starts.get(0).params.get(Constants.KEY_APP_TOKEN));
            assertEquals("ElreLia Central-1-1.0-3", starts.get(0).params.get(Constants.KEY_BUILD));
            assertEquals("35", new JSONObject(starts.get(0).params.get(Constants.KEY_DEVICE_DATA)).getString("apiLevel"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void expiredBuildStopsRecordingAndTakesTheUserToTheMandatoryUpdate() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Screen screen = open(Screen.class);
            Poll.until("taken to the update", () -> shadowOf(screen).peekNextStartedActivity() != null);

            Intent update = shadowOf(screen).getNextStartedActivity();
            assertEquals(AutoUpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals(server.upgradeUrl(), update.getStringExtra("upgradeUrl"));
            assertEquals("1.1", update.getStringExtra("newVersion"));
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(flags, update.getFlags() & flags);
            LanviZa sdk = LanviZa.getInstance();
            assertNull(sdk.session);
            assertTrue(sdk.eventQueue.isDisabled());
            // shown once
            assertNull(sdk.buildExpiredHandler);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoServerTheSdkGoesOfflineAndTheAppRuns() throws Exception {
        Screen screen = open(Screen.class);
        File dir = screen.getFilesDir();

        // offline mode writes what is queued to a file at once, its own state event first
        Poll.until("offline events saved", () -> find(dir, 16, "type", 1) != null);
        assertEquals(Screen.class.getName(), find(dir, 18, "name", Screen.class.getName()).getString("name"));
        assertFalse(screen.isFinishing());
        assertNull(LanviZa.getInstance().buildExpiredHandler);
    }

    @Test
    public void touchesKeysAndScreenChangesAreRecorded() throws Exception {
        Screen screen = open(Screen.class);
        File dir = screen.getFilesDir();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screens.get(0).pause();
        open(NextScreen.class);
        // going to the background sends the queue on
        screens.remove(1).pause().stop();
        screens.get(0).stop();
        screens.clear();

        Poll.until("events saved", () -> find(dir, 18, "name", NextScreen.class.getName()) != null);
        JSONObject touch = find(dir, 3, "t", 0);
        assertEquals(12, touch.getInt("x"));
        assertEquals(34, touch.getInt("y"));
        assertEquals(MotionEvent.ACTION_DOWN, touch.getInt("act"));
        assertEquals(KeyEvent.KEYCODE_ENTER, find(dir, 3, "t", 1).getInt("kc"));
    }

    /**
     * The data of the first event of that type, saved in the event files, whose field has that
     * value; null when there is none.
     */
    private static JSONObject find(File dir, int type, String field, Object value) {
        List<JSONObject> found = RecordingTest.events(RecordingTest.saved(dir), type, field, value);
        return found.isEmpty() ? null : found.get(0).optJSONObject("data");
    }
}
