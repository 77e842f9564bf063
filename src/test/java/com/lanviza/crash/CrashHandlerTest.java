package com.lanviza.crash;

import android.content.Context;

import com.lanviza.Constants;
import com.lanviza.Poll;
import com.lanviza.ProjectInfo;
import com.lanviza.SessionInfo;
import com.lanviza.TestState;
import com.lanviza.offline.EventManager;
import com.lanviza.stub.SdkServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final SdkServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    public CrashHandlerTest() throws Exception {
        server = SdkServer.start();
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.stop();
    }

    @Test
    public void crashInSessionIsSavedSentResentThenPassedOn() throws Exception {
        String token = "crash-1";
        File dir = context.getFilesDir();
        ProjectInfo project = ProjectInfo.load(context);
        List<Throwable> platform = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> platform.add(crash));
        CrashHandler handler = new CrashHandler(new EventManager(),
                new TestState(project, new SessionInfo(token, SdkServer.BASE + "/services/"), dir.getPath()));
        handler.installHandler();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("no trip"));

        File[] saved = dir.listFiles((d, name) -> name.contains("-stacktrace." + token + "."));
        assertEquals(1, saved.length);
        Poll.until("crash sent", () -> server.received(Constants.METHOD_SEND_CRASHES).size() == 1);
        SdkServer.Request sent = server.received(Constants.METHOD_SEND_CRASHES).get(0);
        assertEquals(token, sent.params.get("sessionToken"));
        JSONObject data = new JSONObject(sent.params.get("data"));
        assertEquals("no trip", data.getString("message"));
        assertTrue(data.getString("stackTrace").startsWith("java.lang.IllegalStateException: no trip"));

        // next run: the saved report is sent again, and removed once the server has it
        handler.sendPendingReports(dir.getPath());
        Poll.until("report resent and removed", () -> !saved[0].exists());
        assertEquals(sent.params, server.received(Constants.METHOD_SEND_CRASHES).get(1).params);

        // both crashes reach the handler that was the default before ours
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("again"));
        assertEquals(2, platform.size());
    }

    @Test
    public void crashBeforeSessionIsPostedWithTheProjectIds() throws Exception {
        new CrashSender(Thread.currentThread(), new IllegalArgumentException("bad unit"), ProjectInfo.load(context), new JSONObject().put("deviceModel", "robolectric"), null).run();

        SdkServer.Request sent = server.received(Constants.METHOD_SEND_CRASHES).get(0);
        assertEquals("7", sent.params.get("projectId"));
        assertEquals("3", sent.params.get("buildId"));
        assertEquals("bad unit", sent.params.get("message"));
        assertEquals("robolectric", new JSONObject(sent.params.get("deviceData")).getString("deviceModel"));
        assertTrue(sent.params.get("stackTrace").startsWith("java.lang.IllegalArgumentException: bad unit"));
    }
}
