package com.lanviza.sdk;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrelia.central.ui.OnStartApplicationActivity;
import com.lanviza.Constants;
import com.lanviza.Poll;
import com.lanviza.ProjectInfo;
import com.lanviza.SessionInfo;
import com.lanviza.crash.CrashHandler;
import com.lanviza.sdk.SessionStartTest.Screen;
import com.lanviza.sdk.activities.AutoUpdateActivity;
import com.lanviza.sdk.activities.ProvideFeedbackActivity;
import com.lanviza.sdk.activities.WelcomeActivity;
import com.lanviza.stub.SdkServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs that the user meets: crash reports, feedback, the expired build's update, the
 * tester welcome, audio and the front camera. The stand-in refuses every session, so jobs that
 * need one begin behind that check, handing the SDK a session of the stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * The token of the session the tests hand the SDK.
     */
    private static final String TOKEN = "user-1";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private final List<Throwable> platform = new ArrayList<Throwable>();
    private SdkServer server;

    @Before
    public void start() throws Exception {
        server = SdkServer.start();
        newProcess();
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        LanviZa.getInstance().session = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    /**
     * A fresh start of the app: the SDK's singleton and crash state made anew, under the
     * platform's own crash handler.
     */
    private void newProcess() throws Exception {
        for (Field field : Arrays.asList(LanviZa.class.getDeclaredField("instance"), CrashHandler.class.getDeclaredField("crashing"))) {
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> platform.add(crash));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Opens an app screen, waits until the stand-in has refused the session and the user was
     * sent to the update, then hands the SDK a session.
     */
    private Screen behindTheCheck() throws Exception {
        Screen screen = open(Screen.class, null);
        Poll.until("refused", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AutoUpdateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        LanviZa.getInstance().session = new SessionInfo(TOKEN, SdkServer.BASE + "/services/");
        return screen;
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses a button of the latest dialog; its listener runs on the main thread.
     */
    private static void press(int button) {
        latest().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crashIsSavedAndSentWithTheSessionOrAloneAndResentByTheDelayedTask() throws Exception {
        behindTheCheck();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("no trip"));
        File[] saved = app.getFilesDir().listFiles((dir, name) -> name.contains("-stacktrace." + TOKEN + "."));
        assertEquals(1, saved.length);
        Poll.until("sent", () -> server.received(Constants.METHOD_SEND_CRASHES).size() == 1);
        SdkServer.Request sent = server.received(Constants.METHOD_SEND_CRASHES).get(0);
        assertEquals(TOKEN, sent.params.get("sessionToken"));
        assertEquals("no trip", new JSONObject(sent.params.get("data")).getString("message"));

        // the next run has no session: its crash goes out on its own, and the report left by the
        // last run is sent again by the delayed task, then removed
        newProcess();
        open(Screen.class, null);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalArgumentException("bad unit"));
        List<SdkServer.Request> crashes = server.received(Constants.METHOD_SEND_CRASHES);
        SdkServer.Request alone = crashes.get(crashes.size() - 1);
        assertEquals("7", alone.params.get("projectId"));
        assertEquals("bad unit", alone.params.get("message"));
        Poll.until("resent and removed", () -> !saved[0].exists());
        assertEquals(2, server.received(Constants.METHOD_SEND_CRASHES).stream().filter(crash -> crash.params.equals(sent.params)).count());
        // each crash goes on to the platform's handler, a second one of the same run too
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("again"));
        assertEquals(3, platform.size());
    }

    @Test
    public void shakeAsksForFeedbackWhichIsCheckedSentAndConfirmedWithTheEmailKept() throws Exception {
        ProjectInfo.load(app).setOptions("shake,anonymous");
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Screen screen = behindTheCheck();

        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 4, 9}).build());
        }
        assertEquals(Constants.FEEDBACK_DIALOG_TITLE, shadowOf(latest()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent form = shadowOf(screen).getNextStartedActivity();
        ProvideFeedbackActivity feedback = open(ProvideFeedbackActivity.class, form);
        EditText text = feedback.findViewById(1002);
        EditText email = feedback.findViewById(1003);
        text.setText("The trip list froze");

        email.setText("fleet.tester@");
        ((ViewGroup) feedback.findViewById(1001)).getChildAt(1).performClick();
        assertEquals("Invalid email address, try again.", shadowOf(latest()).getTitle());

        email.setText("fleet.tester@elrelia.example");
        ((ViewGroup) feedback.findViewById(1001)).getChildAt(1).performClick();
        Poll.until("confirmed", () -> "\u2713 Sent!".equals(shadowOf(latest()).getTitle()));
        assertEquals(1, server.received(Constants.METHOD_SEND_FEEDBACK).size());
        SdkServer.Request sent = server.received(Constants.METHOD_SEND_FEEDBACK).get(0);
        assertEquals(TOKEN, sent.params.get("sessionToken"));
        assertEquals("The trip list froze", sent.params.get("text"));
        assertEquals("fleet.tester@elrelia.example", sent.params.get("reporterEmail"));
        assertTrue(Float.parseFloat(sent.params.get("timestamp")) > 0);
        Poll.until("closed", feedback::isFinishing);

        EditText next = open(ProvideFeedbackActivity.class, form).findViewById(1003);
        assertEquals("fleet.tester@elrelia.example", next.getText().toString());
    }

    @Test
    public void expiredBuildDownloadsTheUpdateThenOffersInstallOrExit() throws Exception {
        Screen screen = open(Screen.class, null);
        Poll.until("sent to the update", () -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityController<AutoUpdateActivity> controller = Robolectric.buildActivity(AutoUpdateActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        screens.add(controller);
        AutoUpdateActivity update = controller.get();

        // storage first: Continue asks for it, and the update goes on once it is granted
        assertTrue(shadowOf(latest()).getMessage().toString().contains("device storage"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(update).getLastRequestedPermission().requestedPermissions[0]);
        while (shadowOf(update).getNextStartedActivityForResult() != null) {
            // what was started so far, the permission screen among them
        }
        shadowOf(update).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals("Downloading ElreLia Central 1.1", shadowOf(latest()).getMessage().toString());
        // away and back while it downloads: the one download goes on, under its one dialog
        AlertDialog downloading = latest();
        controller.pause().resume();
        assertSame(downloading, latest());

        Poll.until("installer started", () -> shadowOf(update).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(server.newestBuildFile().toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // back from the installer without installing: the update is mandatory
        shadowOf(update).receiveResult(install, Activity.RESULT_CANCELED, null);
        AlertDialog mandatory = latest();
        assertTrue(shadowOf(mandatory).getMessage().toString().startsWith("Update is mandatory"));
        assertEquals("Exit", mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Exit ends the process, so it is not clicked here
        Message exit = ReflectionHelpers.getField(ReflectionHelpers.getField(mandatory, "mAlert"), "mButtonNegativeMessage");
        assertEquals("ExitClickListener", exit.obj.getClass().getSimpleName());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(install.getData(), shadowOf(update).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Hands the SDK a refusing reply, then opens the welcome screen the app is sent to and
     * presses the button of the dialog it shows, which must not be cancelable and must end the
     * app; returns where the button sent the user.
     */
    private List<Intent> refuse(Screen screen, String reply, String title, String button) throws Exception {
        LanviZa.getInstance().responseHandler.onSuccess(reply);
        Poll.until("sent to the expiry", () -> shadowOf(screen).peekNextStartedActivity() != null);
        WelcomeActivity welcome = open(WelcomeActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(title, shadowOf(latest()).getTitle());
        assertFalse(shadowOf(latest()).isCancelable());
        assertEquals(button, latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ShadowProcess.clearKilledProcesses();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }

    @Test
    public void expiryDialogAndNoticeRepliesShowTheirDialogsThatEndTheApp() throws Exception {
        server.stop();
        Screen screen = open(Screen.class, null);
        List<Intent> redirect = refuse(screen, "{\"status\":\"fail\",\"code\":101,\"dialog\":{\"title\":\"This build was withdrawn\","
                + "\"button\":\"Get the new one\",\"action\":\"http://localhost/app\"}}", "This build was withdrawn", "Get the new one");
        assertTrue(redirect.stream().anyMatch(intent -> "http://localhost/app".equals(intent.getDataString())));
        List<Intent> home = refuse(screen, "{\"status\":\"fail\",\"code\":102}", Constants.NOTICE_TITLE, "OK");
        assertEquals(1, home.size());
        assertTrue(home.get(0).hasCategory(Intent.CATEGORY_HOME));
    }

    private WelcomeActivity welcome(String account) throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        WelcomeActivity welcome = open(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("NOTICE", shadowOf(latest()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        return welcome;
    }

    @Test
    public void welcomeAuthenticatesTheTesterThenStartsTheApp() throws Exception {
        WelcomeActivity welcome = welcome("Fleet.Tester@elrelia.example");

        Poll.until("app started", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(OnStartApplicationActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        SdkServer.Request auth = server.received(Constants.METHOD_AUTHENTICATE_TESTER).get(0);
        assertEquals("Fleet.Tester@elrelia.example", auth.params.get("email"));
        assertEquals("0-7-3-central-android", auth.params.get("token"));
    }

    @Test
    public void unknownTesterIsRefusedAndTheAppNotStarted() throws Exception {
        WelcomeActivity welcome = welcome("stranger@elrelia.example");
        Poll.until("refused", () -> String.valueOf(shadowOf(latest()).getMessage()).contains("did not match any of our authorized testers"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void audioIsSentInChunksWithTheRateTheMicrophoneRecordedAt() throws Exception {
        ProjectInfo.load(app).setOptions("record-audio,mic");
        // a microphone that delivers 16000 samples a second, whatever rate was asked for
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        behindTheCheck();
        long recordingFrom = System.currentTimeMillis();
        LanviZa.getInstance().startAudioRecording();

        Poll.until("two chunks sent", () -> server.received(Constants.METHOD_SEND_CRASHES).size() >= 2);
        SdkServer.Request chunk = server.received(Constants.METHOD_SEND_CRASHES).get(0);
        assertEquals(TOKEN, chunk.params.get("sessionToken"));
        assertEquals("11025", chunk.params.get("sampleRate"));
        assertEquals("16", chunk.params.get("bitsPerSample"));
        assertEquals("1", chunk.params.get("channels"));
        assertTrue(chunk.body.length >= 64 * 1024);
        int recorded = Integer.parseInt(chunk.params.get("recordedSampleRate"));
        assertTrue(recorded + " Hz", Math.abs(recorded - 16000) < 1600);
        // each chunk is stamped with its first read, in seconds from the session start (to within a
        // second, as a busy machine may start the recorder late)
        float first = Float.parseFloat(chunk.params.get("timestamp"));
        assertEquals((recordingFrom - LanviZa.getInstance().getSessionStartTime()) / 1000f, first, 1f);
        SdkServer.Request next = server.received(Constants.METHOD_SEND_CRASHES).get(1);
        assertEquals(first + chunk.body.length / 32000f, Float.parseFloat(next.params.get("timestamp")), 1f);
    }

    @Test
    public void frontCameraFramesAreUploadedToTheSession() throws Exception {
        ProjectInfo.load(app).setOptions("video-front-camera");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // its smallest picture size is none of its preview sizes
        Camera.open(0).getParameters().set("picture-size-values", "160x120,320x240,640x480");
        behindTheCheck();

        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(LanviZa.getInstance(), "motionDetector"), "camera"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertTrue(size.width + "x" + size.height, camera.getParameters().getSupportedPreviewSizes().contains(size));
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);

        Poll.until("frame sent", () -> !server.received(Constants.METHOD_UPLOAD_IMAGE).isEmpty());
        SdkServer.Request frame = server.received(Constants.METHOD_UPLOAD_IMAGE).get(0);
        assertEquals(TOKEN, frame.params.get("sessionToken"));
        assertEquals("1", frame.params.get("type"));
        assertEquals((byte) 0xff, frame.body[0]);
        assertEquals((byte) 0xd8, frame.body[1]);
    }
}
