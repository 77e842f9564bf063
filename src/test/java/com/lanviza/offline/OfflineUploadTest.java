package com.lanviza.offline;

import android.content.Context;

import com.lanviza.Constants;
import com.lanviza.Event;
import com.lanviza.Poll;
import com.lanviza.SessionInfo;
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
    public void eventsSavedOfflineAreSentGzippedToTheirSessionLater() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            File dir = context.getFilesDir();

            // offline within a session: events go to a file under its token
            EventManager inSession = new EventManager();
            inSession.setPersistDir(dir);
            inSession.setSession(new SessionInfo("off-1", SdkServer.BASE + "/services/"));
            // The event is added before offline mode is on, and is still expected in the saved
            // file.
            inSession.addEvent(new Event(18, Collections.singletonMap("name", "TripsActivity")));
            inSession.enableOfflineMode();
            // Files are named after the session token plus a six-digit counter; the first of this
            // session is 000001.
            final File saved = new File(dir, "lanviza-events.off-1.000001");
            Poll.until("events saved", saved::exists);

            // the next run's uploader, behind the check: the stand-in refuses to resume the
            // expired build's session, so the test hands over the endpoint a resume would give
            // (and with it known, the uploader needs no project to ask)
            BackgroundUploader uploader = new BackgroundUploader(context, new JSONObject(), null);
            uploader.endpoints.put("off-1", SdkServer.BASE + "/services/");
            uploader.scheduleUpload();

            Poll.until("sent file deleted", () -> !saved.exists());
            SdkServer.Request batch = server.received(Constants.METHOD_SEND_COMPRESSED).get(0);
            assertEquals("off-1", batch.params.get("sessionToken"));
            // The batch went up gzipped; the test reads it through text() as JSON, whose first
            // event is the one added above.
            JSONObject event = new JSONObject(batch.text()).getJSONArray("events").getJSONObject(0);
            assertEquals(18, event.getInt("type"));
            assertEquals("TripsActivity", event.getJSONObject("data").getString("name"));
        } finally {
            server.stop();
        }
    }
}
