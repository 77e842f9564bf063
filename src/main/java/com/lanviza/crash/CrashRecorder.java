/*
 * Runs on its own thread during a crash in an active session: builds a JSON report with timestamp,
 * message and stack trace, writes it wrapped with the session token into the files directory, then
 * uploads it. The saved file carries the prefix that CrashHandler.sendPendingReports scans for, so
 * it can be resent on a later start. The upload here uses a callback that ignores success, so this
 * thread never deletes the file.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.ProjectInfo;
import com.lanviza.SessionInfo;
import com.lanviza.net.ApiClient;
import com.lanviza.http.HttpCallback;
import com.lanviza.http.RequestParams;
import com.lanviza.util.FileUtils;
import com.lanviza.util.StackTraces;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// A thread that saves the crash of a running session to disk and then sends it.
public class CrashRecorder extends Thread {

    private final Thread crashedThread;
    private final Throwable crash;
    private final String directory;
    private final ProjectInfo projectInfo;
    private final SessionInfo sessionInfo;
    private final ApiClient uploader;

    private HttpCallback callback = new NoopReportCallback(this);

    public CrashRecorder(
            Thread crashedThread,
            Throwable crash,
            String directory,
            ProjectInfo projectInfo,
            SessionInfo sessionInfo,
            ApiClient uploader) {
        this.crashedThread = crashedThread;
        this.crash = crash;
        this.directory = directory;
        this.projectInfo = projectInfo;
        this.sessionInfo = sessionInfo;
        this.uploader = uploader;
    }

    /**
     * With a null directory nothing is written and the report is only uploaded; the name ends with
     * the session token and millisecond time, so two crashes in one session get different files
     * unless they fall in the same millisecond.
     */
    private void saveReport(String sessionToken, JSONObject data) throws JSONException {
        if (directory != null) {
            File f = new File(directory + "/reporterkit-stacktrace." + sessionInfo.getSessionToken() + "." + System.currentTimeMillis());

            JSONObject wrapper = new JSONObject();
            wrapper.put("sessionToken", sessionToken);
            wrapper.put("data", data);

            FileUtils.writeFile(f, wrapper.toString().getBytes());

            Log.i("REPORTERKIT", "Saved stack trace to " + f.getAbsolutePath());
        }
    }

    @Override
    public void run() {
        try {
            String stackTrace = StackTraces.getStackTrace(crash);
            String exceptionMsg = StackTraces.getMessage(stackTrace);

            JSONObject data = new JSONObject();
            // Whole seconds: currentTimeMillis divided by 1000, so 1234567 ms becomes 1234.
            data.put("timestamp", System.currentTimeMillis() / 1000L);
            data.put("message", exceptionMsg);
            data.put("stackTrace", stackTrace);

            String sessionToken = sessionInfo.getSessionToken();
            // Saved before the upload starts, so the report is already on disk if the process ends
            // while sending.
            saveReport(sessionToken, data);
            Log.i("REPORTERKIT", "Sending crash " + data.toString());

            RequestParams requestParams = new RequestParams();

            requestParams.put("sessionToken", sessionInfo.getSessionToken());
            // The data object is sent as its JSON text, the same form sendStoredReport later reads
            // from the file.
            requestParams.put("data", data.toString());

            if (uploader == null) {
                ApiClient tempUploader = new ApiClient(projectInfo.getServerEndpoint());
                tempUploader.sendCrashes(requestParams, callback);
            } else {
                uploader.sendCrashes(requestParams, callback);
            }
        } catch (JSONException e) {
            Log.e("REPORTERKIT", "Ouch! JSON Exception", e);
        }
    }
}
