package com.lanviza.offline;

import android.content.Context;

import com.lanviza.Constants;
import com.lanviza.Event;
import com.lanviza.Poll;
import com.lanviza.ProjectInfo;
import com.lanviza.SessionInfo;
import com.lanviza.TestState;
import com.lanviza.stub.SdkServer;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OfflineUploadTest {

    @Test
    public void savedEventsAreSentGzippedAndAnonymousOnesDroppedWhenTheBuildExpired() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            final File dir = context.getFilesDir();
            String token = server.sessions().get(0);

            // offline within a session the server started before: events go to a file
            EventManager inSession = new EventManager();
            inSession.setPersistDir(dir);
            inSession.setSession(new SessionInfo(token, SdkServer.BASE + "/services/"));
            inSession.addEvent(new Event(18, Collections.singletonMap("name", "TripsActivity")));
            inSession.enableOfflineMode();
            // offline before any session: they go to a file under the anonymous token
            EventManager beforeSession = new EventManager();
            beforeSession.setPersistDir(dir);
            beforeSession.addEvent(new Event(0));
            beforeSession.enableOfflineMode();
            final File saved = new File(dir, "lanviza-events." + token + ".000001");
            final File anonymous = new File(dir, "lanviza-events." + EventManager.anonymousToken + ".000001");
            Poll.until("events saved", () -> saved.exists() && anonymous.exists());
            saved.setLastModified(anonymous.lastModified() - 60000);

            new BackgroundUploader(context, new JSONObject(), new TestState(ProjectInfo.load(context), null, null)).scheduleUpload();

            Poll.until("batch and start sent", () -> server.received(Constants.METHOD_START_SESSION).size() > 0);
            SdkServer.Request batch = server.received(Constants.METHOD_SEND_COMPRESSED).get(0);
            assertEquals(token, batch.params.get("sessionToken"));
            JSONObject event = new JSONObject(batch.text()).getJSONArray("events").getJSONObject(0);
            assertEquals(18, event.getInt("type"));
            assertEquals("TripsActivity", event.getJSONObject("data").getString("name"));
            SdkServer.Request start = server.received(Constants.METHOD_START_SESSION).get(0);
            assertEquals("0-7-3-central-android", start.params.get(Constants.KEY_APP_TOKEN));
            Poll.until("sent file deleted, anonymous file dropped on expiry", () -> !saved.exists() && !anonymous.exists());
        } finally {
            server.stop();
        }
    }
}
