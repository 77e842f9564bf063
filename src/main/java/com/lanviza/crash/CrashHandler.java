/*
 * Installs a process-wide uncaught exception handler that reports the first crash and then passes
 * it to the handler it replaced, and resends crash reports that earlier runs saved to disk. The
 * delegate set as default handler calls handleUncaught, which uses CrashRecorder when a session
 * exists (save to disk, upload, then flush the session uploader) or CrashSender when none does.
 * Each of these runs on its own thread and is joined before the crash is passed on.
 * sendPendingReports scans a directory for files with the stack-trace prefix and uploads each one,
 * and the file is deleted once its upload succeeds. The static crashing flag is shared by every
 * instance.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.SessionState;
import com.lanviza.net.ApiClient;
import com.lanviza.http.HttpCallback;
import com.lanviza.http.RequestParams;
import com.lanviza.offline.EventManager;
import com.lanviza.util.FileUtils;
import com.lanviza.util.PrefixFilenameFilter;

import java.io.File;

import org.json.JSONObject;

public class CrashHandler {

    // Set once the first uncaught exception is being handled
    private static boolean crashing = false;

    /**
     * defaultHandler holds the handler that was default just before the latest install, and
     * earlierHandler the one before that; each install that finds another handler in place shifts
     * both down by one.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private Thread.UncaughtExceptionHandler earlierHandler = null;
    /**
     * One delegate per instance, so installHandler can tell by identity whether this instance's
     * handler is already the default.
     */
    private final Thread.UncaughtExceptionHandler ourHandler = new CrashHandlerDelegate(this);
    private final EventManager sessionUploader;
    private final SessionState sessions;
    private final ApiClient customUploader;

    /**
     * customUploader may be null; the senders then build a client from the project's server
     * endpoint for each report.
     */
    public CrashHandler(EventManager sessionUploader, SessionState sessions, ApiClient customUploader) {
        this.sessionUploader = sessionUploader;
        this.sessions = sessions;
        this.customUploader = customUploader;
    }

    public CrashHandler(EventManager sessionUploader, SessionState sessions) {
        this(sessionUploader, sessions, null);
    }

    /**
     * Static, so it reports a crash being handled by any instance in the process.
     */
    public static boolean isCrashing() {
        return crashing;
    }

    public void installHandler() {
        // A repeat call while still installed does nothing; without this check defaultHandler
        // would become ourHandler itself, and passing a crash on would call back into this class.
        if (Thread.getDefaultUncaughtExceptionHandler() != ourHandler) {
            earlierHandler = defaultHandler;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(ourHandler);
        }
    }

    /**
     * A null path returns at once; any exception during the scan is logged and not thrown.
     */
    public void sendPendingReports(String absolutePath) {
        try {
            Log.v("REPORTERKIT", "Absolute path: " + absolutePath);

            if (absolutePath == null) {
                return;
            }

            File dir = new File(absolutePath + "/");

            // Only names that start with the prefix CrashRecorder writes are taken; list returns
            // null when the path is not a readable directory, which falls to the else branch.
            String[] files = dir.list(new PrefixFilenameFilter("reporterkit-stacktrace"));

            if (files != null && files.length > 0) {
                logDebug("Found " + files.length + " traces");

                // Each file is sent separately; one that fails to read or parse is logged inside
                // sendStoredReport, and the loop goes on to the next.
                for (String file : files) {
                    sendStoredReport(absolutePath + "/" + file);
                }

            } else {
                logDebug("No previous stack traces found");
            }

        } catch (Exception e) {
            logError("Can't send old exceptions", e);
        }
    }

    // --------------------------------------------------------

    /**
     * Handles an uncaught exception on some thread. The first one is reported, with or
     * without a session, and then passed on to the default handler that was replaced.
     * Any later one goes straight to the handler that was installed before that.
     *
     * @param crashedThread the thread that threw
     * @param crash         the uncaught exception
     */
    void handleUncaught(Thread crashedThread, Throwable crash) {
        boolean later;
        // Checked and set in one step, so of two threads crashing together only one reports.
        synchronized (CrashHandler.class) {
            later = crashing;
            crashing = true;
        }
        if (later) {
            // With no handler saved before the first install, the default handler takes it.
            (earlierHandler != null ? earlierHandler : defaultHandler).uncaughtException(crashedThread, crash);
            return;
        }

        // A null session info selects the sessionless sender, which posts project ids and device
        // data in place of a session token.
        if (sessions.getSessionInfo() == null) {
            Log.v("REPORTERKIT", "Uncaught exception before session started");
            sendCrashWithoutSession(crashedThread, crash);
        } else {
            sendCrashWithSession(crashedThread, crash);
        }

        // Reached only after the report thread has been joined, so the replaced handler runs after
        // reporting code has returned.
        defaultHandler.uncaughtException(crashedThread, crash);
    }

    private void sendCrashWithSession(Thread crashedThread, Throwable crash) {

        // Record the crash on a separate thread, wait for it, then flush the session data.
        try {
            // The recorder gets the files path so it can save the report before uploading; when
            // sendPendingReports is later given the same directory, that file is found and sent
            // again.
            Thread crashingThread = new CrashRecorder(
                    crashedThread,
                    crash,
                    sessions.getFilesPath(),
                    sessions.getProjectInfo(),
                    sessions.getSessionInfo(),
                    customUploader);
            crashingThread.start();
            // join blocks the crashed thread until the recorder returns; an interrupt here skips
            // forceFlush, but handleUncaught still passes the crash on.
            crashingThread.join();
            sessionUploader.forceFlush();
        } catch (InterruptedException e) {
            Log.v("REPORTERKIT", "InterruptException during a crash", e);
        }
    }

    private void sendCrashWithoutSession(Thread crashedThread, Throwable crash) {
        try {
            Thread crashingThread = new CrashSender(
                    crashedThread,
                    crash,
                    sessions.getProjectInfo(),
                    sessions.getDeviceData(),
                    customUploader);
            crashingThread.start();
            crashingThread.join();
        } catch (Throwable e1) {
            Log.v("REPORTERKIT", "Exception within a crash, how unfortunate", e1);
        }
    }

    /**
     * Expects a JSON object with sessionToken and data keys, as CrashRecorder.saveReport writes; a
     * file without sessionToken is skipped and stays on disk.
     */
    private void sendStoredReport(String path) {
        try {
            Log.v("REPORTERKIT", "Sending " + path);
            // read stack trace file, create params array and send to server
            File f = new File(path);
            String data = FileUtils.readFile(f);

            logDebug("Read this from file: '" + data + "'");

            // Text that is not valid JSON throws JSONException, caught below, and the file stays
            // on disk.
            JSONObject json = new JSONObject(data);

            if (!json.has("sessionToken")) {
                logDebug("NO SESSION TOKEN!");
                return;
            }

            logDebug("Sending crash report with sessionToken " + json.getString("sessionToken"));

            RequestParams requestParams = new RequestParams();

            requestParams.put("sessionToken", json.getString("sessionToken"));
            requestParams.put("data", json.getString("data"));

            // The callback holds the file so it is deleted only on a successful send; otherwise it
            // remains for the next scan.
            HttpCallback callback = new LateReportCallback(this, f);
            if (customUploader != null) {
                customUploader.sendCrashes(requestParams, callback);
            } else {
                // With no shared client, a new one is built for each file from the project's
                // server endpoint.
                ApiClient tempUploader = new ApiClient(sessions.getProjectInfo().getServerEndpoint());
                tempUploader.sendCrashes(requestParams, callback);
            }
        } catch (Exception e) {
            logError("Could not read stack trace data from " + path, e);
        }
    }

    // --------------------------------------------------------

    static void logDebug(String msg) {
        Log.v("REPORTERKIT", msg);
    }

    private static void logError(String msg, Throwable e) {
        Log.e("REPORTERKIT", msg, e);
    }
}
