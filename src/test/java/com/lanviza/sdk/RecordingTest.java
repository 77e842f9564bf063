package com.lanviza.sdk;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanviza.Constants;
import com.lanviza.Poll;
import com.lanviza.ProjectInfo;
import com.lanviza.sdk.activities.WelcomeActivity;
import com.lanviza.stub.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's recording jobs, each through the calls the app makes. With no server the SDK keeps
 * what it records in files; jobs that need a session begin behind the stand-in's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {

    /**
     * An app screen that also hands the SDK the intents it starts, as the app's activities do.
     */
    public static class Host extends SessionStartTest.Screen {
        /**
         * The SDK hears of each intent once, before the real start, which the intent test counts
         * on.
         */
        @Override public void startActivity(Intent intent) { LanviZa.startActivity(this, intent); super.startActivity(intent); }
        @Override public void startActivityForResult(Intent intent, int requestCode) { LanviZa.startActivityForResult(this, intent, requestCode); super.startActivityForResult(intent, requestCode); }
    }

    /**
     * A red view whose id the app logs as secure, and a blue one.
     */
    public static class Painted extends Host {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout frame = new FrameLayout(this);
            frame.setBackgroundColor(Color.WHITE);
            // Id 4242 is the one logcat() logs under the secure view tag, so this red square is
            // expected black in captures; 4343 is not, and stays blue.
            frame.addView(square(4242, Color.RED), new FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM | Gravity.LEFT));
            frame.addView(square(4343, Color.BLUE), new FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM | Gravity.RIGHT));
            setContentView(frame);
        }

        private View square(int id, int color) {
            View view = new View(this);
            view.setId(id);
            view.setBackgroundColor(color);
            return view;
        }
    }

    public static class NextPainted extends Painted {
    }

    public static class TripsFragment extends Fragment {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private SdkServer server;

    @Before
    public void newProcess() throws Exception {
        // Each test begins from the fresh process state SessionStartTest sets up.
        new SessionStartTest().newProcess();
    }

    @After
    public void leave() {
        // Every screen open() made is paused and stopped, including those a test brought back with
        // restart().
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        if (server != null) {
            server.stop();
        }
        // Cleared so a handler installed during the test does not reach the next one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void screensAreCapturedWithTheirDialogsMaskedAndSentWhenChangedEachUnderItsOwnSeq() throws Exception {
        // The device log is in place before the SDK starts, so it finds the secure view id and the
        // correlation id.
        logcat();
        server = SdkServer.start();
        Painted screen = open(Painted.class);
        Dialog dialog = new Dialog(screen);
        View shown = new View(screen);
        shown.setBackgroundColor(Color.GREEN);
        dialog.setContentView(shown, new ViewGroup.LayoutParams(60, 60));
        dialog.show();
        // Handed to the SDK as the app would; the green dialog content must show unmasked in the
        // frame.
        LanviZa.onShow(dialog);
        Toast toast = Toast.makeText(screen, "Trip saved", Toast.LENGTH_SHORT);
        toast.show();
        LanviZa.onShow(toast);
        LanviZa sdk = behindTheCheck();
        grant(sdk, "rec-1");

        // Type "0" holds screen captures, type "1" front camera frames.
        Poll.until("screen sent", () -> images("0").size() == 1);
        SdkServer.Request sent = images("0").get(0);
        assertEquals("rec-1", sent.params.get("sessionToken"));
        // seq is one counter across both types: the screens take 1 and 2, the camera frame 3.
        assertEquals("1", sent.params.get("seq"));
        assertEquals(Painted.class.getName(), sent.params.get(Constants.SCREEN_NAME_KEY));
        Bitmap frame = BitmapFactory.decodeByteArray(sent.body, 0, sent.body.length);
        assertColor(Color.BLACK, frame, screen.findViewById(4242));
        assertColor(Color.BLUE, frame, screen.findViewById(4343));
        assertColor(Color.GREEN, frame, shown);
        // the correlation id the app logged goes to the session
        assertEquals("rec-1", server.received(Constants.METHOD_UPDATE_SESSION).get(0).params.get("sessionToken"));
        assertEquals("trip-77", new JSONObject(server.received(Constants.METHOD_UPDATE_SESSION).get(0).params.get("data")).getString("correlationId"));

        // an unchanged screen is not sent again, a changed one is, and a front camera frame next
        long end = System.currentTimeMillis() + 1500;
        // Waiting through Poll keeps Robolectric's clock moving, so 1.5 s of capture timers run
        // with nothing changed.
        Poll.until("capture interval passed", () -> System.currentTimeMillis() > end);
        assertEquals(1, images("0").size());
        screen.findViewById(4343).setBackgroundColor(Color.YELLOW);
        Poll.until("changed screen sent", () -> images("0").size() == 2);
        assertEquals("2", images("0").get(1).params.get("seq"));
        // The first captured frame is reused as the camera image.
        sdk.sendFrontCameraCapture(System.currentTimeMillis(), frame);
        Poll.until("camera frame sent", () -> images("1").size() == 1);
        assertEquals("3", images("1").get(0).params.get("seq"));

        // the next screen resumes before it is laid out, and is captured all the same
        screens.get(0).pause();
        // A plain sleep lets real time pass without moving Robolectric's clock or running the main
        // looper.
        Thread.sleep(1200);
        open(NextPainted.class);
        Poll.until("next screen sent", () -> images("0").size() == 3);
        assertEquals(NextPainted.class.getName(), images("0").get(2).params.get(Constants.SCREEN_NAME_KEY));
    }

    @Test
    public void logcatLinesAreRecordedButNotTheSecureViewTagOrSystemLines() throws Exception {
        logcat();
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        // No server here, so events stay on disk; a type 16 event with type 1 is taken as the sign
        // of offline mode.
        Poll.until("offline", () -> !events(saved(dir), 16, "type", 1).isEmpty());
        background();

        Poll.until("lines saved", () -> !events(saved(dir), 1, "tag", "TripsActivity").isEmpty());
        assertEquals("trips loaded", events(saved(dir), 1, "tag", "TripsActivity").get(0).getJSONObject("data").getString("text"));
        // The correlation line is recorded once, as its text.
        assertEquals(1, events(saved(dir), 1, "text", "trip-77").size());
        // Lines of another process are left out, and so are system lines of this one.
        assertTrue(events(saved(dir), 1, "tag", "OtherApp").isEmpty());
        assertTrue(events(saved(dir), 1, "tag", "dalvikvm").isEmpty());
        assertTrue(events(saved(dir), 1, "tag", "lanviza-secure-viewid").isEmpty());
    }

    @Test
    public void eventsGoUpInBatchesUnderTheSessionAndBatchesNotTakenAreSentLater() throws Exception {
        server = SdkServer.start();
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        behindTheCheck();

        // what is recorded before the session is kept on disk, then sent under its token
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        background();
        // Events without a session go to a file with "anonymous" in its name.
        Poll.until("kept on disk", () -> dir.list((d, name) -> name.contains("anonymous")).length == 1);
        grant(LanviZa.getInstance(), "rec-2");
        Poll.until("sent under the session", () -> !events(batches("rec-2"), 3, "x", 5).isEmpty());
        Poll.until("and removed", () -> dir.list((d, name) -> name.startsWith("lanviza-events.")).length == 0);

        // a batch the server did not take is kept, and sent once the server is back
        server.stop();
        // background() stopped the screen, so it is brought back before the key press.
        screens.get(0).restart().resume();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        background();
        Poll.until("kept on disk", () -> dir.list((d, name) -> name.startsWith("lanviza-events.rec-2.")).length > 0);
        server = SdkServer.start();
        Poll.until("sent later", () -> !events(batches("rec-2"), 3, "kc", KeyEvent.KEYCODE_ENTER).isEmpty());
        Poll.until("and removed", () -> dir.list((d, name) -> name.startsWith("lanviza-events.")).length == 0);
    }

    @Test
    public void intentsStartedAndFragmentsResumedAreRecordedOnce() throws Exception {
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        // Started without a result; its request code is recorded as -1.
        screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.1,4.3")));
        // Categories go in as an array and extras as strings, so 9 comes back as "9".
        screen.startActivityForResult(new Intent(Intent.ACTION_PICK).addCategory(Intent.CATEGORY_DEFAULT).putExtra("trip", 9), 7);
        // A resumed fragment is recorded as type 18 under its class name.
        LanviZa.onFragmentResumed(new TripsFragment());
        background();

        Poll.until("saved", () -> !events(saved(dir), 18, "name", TripsFragment.class.getName()).isEmpty());
        List<JSONObject> viewed = events(saved(dir), 9, Constants.KEY_ACTION, Intent.ACTION_VIEW);
        assertEquals(1, viewed.size());
        assertEquals(-1, viewed.get(0).getJSONObject("data").getInt(Constants.KEY_REQUEST_CODE));
        assertEquals(Host.class.getName(), viewed.get(0).getJSONObject("data").getString(Constants.KEY_ACTIVITY));
        JSONObject picked = events(saved(dir), 9, Constants.KEY_REQUEST_CODE, 7).get(0).getJSONObject("data");
        assertEquals(Intent.ACTION_PICK, picked.getString(Constants.KEY_ACTION));
        assertEquals(Intent.CATEGORY_DEFAULT, picked.getJSONArray(Constants.KEY_CATEGORIES).getString(0));
        assertEquals("9", picked.getJSONObject(Constants.KEY_EXTRAS).getString("trip"));
    }

    @Test
    public void metricsAreSampledEachSecondInTheForegroundWithBatteryAndLocation() throws Exception {
        // options a server handed out in an earlier session, location among them
        ProjectInfo project = ProjectInfo.load(app);
        project.setOptions(project.getOptions() + ",gps");
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        // Level 42 of scale 100; the type 7 event is expected to carry 42.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Location fix = new Location("gps");
        fix.setLatitude(52.1);
        fix.setLongitude(4.3);
        LanviZa.onLocationChanged(fix);
        // Two rounds of 2 s in the foreground and 2 s in the background, then a last hide at the
        // end: three type 4 events in all.
        for (int i = 0; i < 2; i++) {
            long end = System.currentTimeMillis() + 2000;
            // Foreground time goes through Poll so Robolectric's clock moves and samples come due;
            // background time below is a plain sleep.
            Poll.until("samples taken", () -> System.currentTimeMillis() > end);
            background();
            Thread.sleep(2000);
            screens.get(0).restart().resume();
        }
        background();

        Poll.until("saved", () -> events(saved(dir), 16, "type", 4).size() == 3);
        // The first hide.
        long hidden = events(saved(dir), 16, "type", 4).get(0).getLong("timestamp");
        // The second type 5 event, taken as the return after the first hide.
        long back = events(saved(dir), 16, "type", 5).get(1).getLong("timestamp");
        int before = 0;
        for (JSONObject memory : events(saved(dir), 5, null, null)) {
            long at = memory.getLong("timestamp");
            before += at <= hidden ? 1 : 0;
            // 100 ms of slack after hiding, for a sample already under way.
            assertTrue("no sample while in the background", at <= hidden + 100 || at >= back);
        }
        // 2 s in the foreground at one sample a second gives at least 2.
        assertTrue("a sample each second", before >= 2);
        assertEquals(42, events(saved(dir), 7, null, null).get(0).getJSONObject("data").getInt("level"));
        assertEquals(52.1, events(saved(dir), 14, null, null).get(0).getJSONObject("data").getDouble("lat"), 0);
    }

    @Test
    public void analyticsBridgesAreRecordedAsEvents() throws Exception {
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        LanviZa.setAnalyticsScreenName("Trips");
        Map<String, Object> hit = new HashMap<String, Object>();
        hit.put("&t", "screenview");
        LanviZa.sendAnalyticsEvent(hit);
        LanviZa.sendMixpanelEvent(null, "tripOpened", new JSONObject().put("trip", 9));
        LanviZa.sendMixpanelMapEvent(null, "tripClosed", Collections.singletonMap("trip", 10));
        LanviZa.sendNewrelicEvent("refresh");
        LanviZa.recordMetricNewrelicEvent("load", "trips", 1, 2.5, 2.5, null, null);
        background();

        // Both New Relic calls give a type 22 event; waiting for two covers the last calls made.
        Poll.until("saved", () -> events(saved(dir), 22, "source", "newrelic").size() == 2);
        // Each bridge's payload sits under data.data.
        assertEquals("Trips", events(saved(dir), 22, "source", "analytics").get(0).getJSONObject("data").getJSONObject("data").getString("screenName"));
        List<JSONObject> mixpanel = events(saved(dir), 22, "source", "mixpanel");
        assertEquals("tripOpened", mixpanel.get(0).getJSONObject("data").getJSONObject("data").getString("eventName"));
        // Events are ordered by timestamp, so the map event, sent second, is second.
        assertEquals(10, mixpanel.get(1).getJSONObject("data").getJSONObject("data").getInt("trip"));
        List<JSONObject> newRelic = events(saved(dir), 22, "source", "newrelic");
        assertEquals("refresh", newRelic.get(0).getJSONObject("data").getJSONObject("data").getString("actionName"));
        assertEquals(2.5, newRelic.get(1).getJSONObject("data").getJSONObject("data").getDouble("totalValue"), 0);
    }

    @Test
    public void recordingEndsAtTheSessionLimit() throws Exception {
        ProjectInfo project = ProjectInfo.load(app);
        // A zero-minute limit is reached at once, which a type 16 event with type 2 marks.
        project.setOptions(project.getOptions().replace("session-length=30m", "session-length=0m"));
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        Poll.until("limit reached", () -> !events(saved(dir), 16, "type", 2).isEmpty());

        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        background();
        // Time for anything the touch or the hide would have saved.
        Thread.sleep(2000);
        assertTrue(events(saved(dir), 3, null, null).isEmpty());
        assertTrue(events(saved(dir), 16, "type", 4).isEmpty());
    }

    @Test
    public void theWelcomeScreenOffersSessionsKeptOfflineWhichTheExpiredBuildGetsRefused() throws Exception {
        Host screen = open(Host.class);
        File dir = screen.getFilesDir();
        // No server in this first run, so the hide is kept offline.
        background();
        Poll.until("kept offline", () -> !events(saved(dir), 16, "type", 4).isEmpty());
        // These screens belong to the run before newProcess(); dropped so leave() steps only the
        // new run's screens.
        screens.clear();

        // the next start of the app, through its launcher
        newProcess();
        server = SdkServer.start();
        // Terms already accepted, so the welcome screen goes straight on.
        app.getSharedPreferences(WelcomeActivity.class.getName(), 0).edit().putBoolean(Constants.TOS_ACCEPTED_KEY, true).commit();
        ActivityInfo welcome = app.getPackageManager().getActivityInfo(new ComponentName(app, WelcomeActivity.class), PackageManager.GET_META_DATA);
        // The meta-data names the activity the welcome screen starts next.
        welcome.metaData.putString("com.lanviza.sdk.mainActivity", Host.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateActivity(welcome);
        WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The kept session is offered once, with isOffline "1", refused, and its files removed.
        Poll.until("offered and dropped", () -> dir.list((d, name) -> name.startsWith("lanviza-events.")).length == 0);
        assertEquals(1, server.received(Constants.METHOD_START_SESSION).size());
        assertEquals("1", server.received(Constants.METHOD_START_SESSION).get(0).params.get("isOffline"));
        assertEquals(Host.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    private <T extends SessionStartTest.Screen> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Takes the app to the background, which sends on what is queued.
     */
    private void background() {
        // Only the first screen is stopped; open() adds later ones after it.
        screens.get(0).pause().stop();
    }

    /**
     * The device's log as the logcat stand-in prints it: a line of the app, one of another
     * process, a system line and the two tags the SDK reads.
     */
    private static void logcat() throws Exception {
        // This process's pid marks the app's own lines; 999999 is another process.
        int pid = Process.myPid();
        Files.write(new File("target/device-log.txt").toPath(), Arrays.asList(
                "D/TripsActivity( " + pid + "): trips loaded",
                "W/OtherApp( 999999): not ours",
                "D/dalvikvm( " + pid + "): GC_CONCURRENT freed 2K",
                "I/lanviza-secure-viewid( " + pid + "): 4242",
                "I/lanviza-correlation-id( " + pid + "): trip-77"));
    }

    /**
     * The stand-in refuses the session, the build having expired: the SDK stops recording and
     * takes the user to the update once. The test begins behind that check, reopening the event
     * queue that the refusal closed.
     */
    private static LanviZa behindTheCheck() throws Exception {
        LanviZa sdk = LanviZa.getInstance();
        // Both must hold: the queue closed by the refusal, and the update handler used up and set
        // to null.
        Poll.until("refused, update shown", () -> sdk.eventQueue.isDisabled() && sdk.buildExpiredHandler == null);
        // Reopened so that what the test records is queued again.
        sdk.eventQueue.setDisabled(false);
        return sdk;
    }

    /**
     * Hands the SDK a session as its reply parser takes the server's ok.
     */
    private static void grant(LanviZa sdk, String token) {
        sdk.responseHandler.onSuccess("{\"status\":\"ok\",\"sessionToken\":\"" + token + "\",\"endpointAddress\":\"" + SdkServer.BASE + "/services/\"}");
    }

    private List<SdkServer.Request> images(String type) {
        List<SdkServer.Request> images = new ArrayList<SdkServer.Request>();
        for (SdkServer.Request image : server.received(Constants.METHOD_UPLOAD_IMAGE)) {
            if (type.equals(image.params.get("type"))) {
                images.add(image);
            }
        }
        return images;
    }

    private List<String> batches(String token) {
        List<String> batches = new ArrayList<String>();
        for (SdkServer.Request batch : server.received(Constants.METHOD_SEND_COMPRESSED)) {
            if (token.equals(batch.params.get("sessionToken"))) {
                batches.add(batch.text());
            }
        }
        return batches;
    }

    private static void assertColor(int expected, Bitmap frame, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view's centre on screen, read at the same point in the frame.
        int pixel = frame.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        // Compares blue, green and red (shifts 0, 8, 16), not alpha, each within 47: 0xFF0000
        // against 0xEE1010 passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((pixel >> shift & 0xff) - (expected >> shift & 0xff)) < 48);
        }
    }

    /**
     * The text of each event file kept in that folder.
     */
    static List<String> saved(File dir) {
        List<String> texts = new ArrayList<String>();
        for (File file : dir.listFiles((d, name) -> name.startsWith("lanviza-events."))) {
            try {
                texts.add(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                // gone since
            }
        }
        return texts;
    }

    /**
     * The events of that type in those batches, oldest first, whose data field has that value (a
     * null field takes all).
     */
    static List<JSONObject> events(List<String> batches, int type, String field, Object value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String batch : batches) {
            try {
                JSONArray events = new JSONObject(batch).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    // Compared as strings, so int 5 matches "5"; a missing field reads as "".
                    if (event.getInt("type") == type && (field == null || String.valueOf(value).equals(event.getJSONObject("data").optString(field)))) {
                        found.add(event);
                    }
                }
            } catch (Exception e) {
                // still being written
            }
        }
        // Sorted across files by timestamp; a missing one counts as 0, and equal ones keep their
        // read order.
        found.sort((a, b) -> Long.compare(a.optLong("timestamp"), b.optLong("timestamp")));
        return found;
    }
}
