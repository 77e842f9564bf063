/*
 * Uploads event files left on disk by earlier runs, one at a time, on a dedicated low-priority
 * handler thread. The constructor loads the matching files from the app's files directory into
 * pendingFiles, sorted by fileOrder. scheduleUpload posts UploadTask, which pops the head file and
 * calls processFile. A file whose token starts with "anonymous-" first gets a server session
 * through startSession. Any other token is resumed once to learn its endpoint, which is cached in
 * endpoints, and the file is then sent compressed to that endpoint, with callbacks reposting
 * uploadTask to move the queue along.
 */
package com.lanviza.offline;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.ProjectInfo;
import com.lanviza.SessionState;
import com.lanviza.http.RequestParams;
import com.lanviza.net.ApiClient;
import com.lanviza.net.NetworkUtils;
import com.lanviza.util.FileUtils;
import com.lanviza.util.PrefixFilenameFilter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class BackgroundUploader {

    // files ready to be uploaded
    Vector pendingFiles = new Vector();

    /**
     * Sum of the lengths of the files found by loadPendingFiles; StartSessionCallback lowers it
     * when it deletes anonymous files.
     */
    long pendingBytes = 0;

    /**
     * Bytes uploaded since the last load: reset to zero in loadPendingFiles and raised by
     * FileUploadCallback after each successful send.
     */
    long sentBytes = 0;

    /**
     * Monitor held by UploadTask and the callbacks whenever they add to or remove from
     * pendingFiles.
     */
    final Object lock = new Object();

    /**
     * Set by the session callbacks when a start or resume request fails or its reply cannot be
     * used.
     */
    boolean sessionFailed = false;

    /**
     * Maps a session token to the endpoint address from a resumeSession reply; sendFile uploads
     * directly only for tokens found here.
     */
    HashMap endpoints = new HashMap();

    /**
     * Handler associated with this uploader
     */
    Handler handler;

    /**
     * Used to sort the pending files
     */
    private Comparator fileOrder = new FileTimeComparator(this);

    /**
     * Task to upload files in background handler
     */
    Runnable uploadTask = new UploadTask(this);

    /**
     * Lanviza's app config
     */
    private JSONObject config;

    /**
     * Provides the project info
     */
    private SessionState sessionProvider;

    /**
     * Directory where to look for session files
     */
    private File persistentDir;

    public BackgroundUploader(Context context, JSONObject config, SessionState sessionProvider) {
        this.config = config;
        this.sessionProvider = sessionProvider;

        this.persistentDir = context.getFilesDir();
        Log.d("TESTFAIRYSDK", "BackgroundUploader: persistentPath=" + this.persistentDir);

        // When getFilesDir returns null, no files are loaded and neither the thread nor the
        // handler is created.
        if (this.persistentDir != null) {
            loadPendingFiles();

            // The thread's looper runs UploadTask and every repost of it, so files are taken off
            // the queue one at a time and away from the caller's thread.
            HandlerThread thread = new HandlerThread("lanviza-background-uploader", Thread.MIN_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public int pendingCount() {
        return pendingFiles.size();
    }

    public void scheduleUpload() {
        // Waits two seconds before the first file; later files are posted by the callbacks, not by
        // this method.
        handler.postDelayed(uploadTask, 2000);
    }

    private File[] sortFiles(File[] files) {

        // try to sort, don't care if it's failed as we will figure out the token later on
        try {
            // If sorting throws, the files are logged with their modification times and returned
            // in whatever order the array was left in.
            Arrays.sort(files, fileOrder);
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Exception while sorting these files:");
            for (File f : files) {
                Log.e("TESTFAIRYSDK", "     " + f.getAbsolutePath() + " @ " + f.lastModified());
            }
        }

        return files;
    }

    private void loadPendingFiles() {
        // Only names that pass the prefix filter are queued; they have the form
        // prefix.<token>.<counter>, which tokenOf relies on.
        File[] files = persistentDir.listFiles(new PrefixFilenameFilter("lanviza-events"));

        files = sortFiles(files);

        pendingFiles = new Vector();

        long total = 0;
        for (File file : files) {
            Log.d("TESTFAIRYSDK", "Found file: " + file + ": " + file.length() + " bytes");
            total += file.length();

            pendingFiles.add(file);
        }

        Log.v("TESTFAIRYSDK", "Total of " + total + " bytes are waiting to be sent");
        // Both counters restart on each load: for example, files of 100, 200 and 50 bytes give
        // pendingBytes 350 and sentBytes 0.
        sentBytes = 0;
        pendingBytes = total;
    }

    /**
     * Extracts the text between "/lanviza-events." and the next dot, e.g.
     * ".../lanviza-events.abc.000003" gives "abc". Returns null when no dot follows.
     */
    private String tokenOf(File file) {
        String path = file.getAbsolutePath();
        int pos = path.lastIndexOf("/lanviza-events.");
        if (pos >= 0) {
            int offset = pos + "/lanviza-events.".length();
            // indexOf returns -1 when no dot follows and otherwise an index at or past offset, so
            // end > 0 separates the two cases.
            int end = path.indexOf('.', offset);
            if (end > 0) {
                return path.substring(offset, end);
            }
        }

        Log.e("TESTFAIRYSDK", "Could not parse token from " + path);
        return null;
    }


    /**
     * Start a session on the server for an anonymous event file
     */
    private void uploadAnonymousFile(File file) {
        String fileToken = tokenOf(file);

        // The anonymous token is "anonymous-" followed by a millisecond start time; for example,
        // anonymous-1000 gives "1000", which Long.valueOf then parses.
        String startTimeMillis = fileToken.substring("anonymous-".length());
        Log.v("TESTFAIRYSDK", "Found an anonymous disk event file to be uploaded: " + fileToken + ", with start time " + startTimeMillis);

        // find duration
        long start = Long.valueOf(startTimeMillis);
        long duration = computeDuration(start, file, fileToken);

        ProjectInfo projectInfo = sessionProvider.getProjectInfo();

        // appToken joins four ProjectInfo values with hyphens, in the order tester, project, build
        // and token key.
        String appToken = projectInfo.getTesterId() + "-" + projectInfo.getProjectId() + "-" + projectInfo.getBuildId() + "-" + projectInfo.getTokenKey();

        RequestParams rp = new RequestParams();
        rp.put(Constants.KEY_APP_TOKEN, appToken);
        rp.put(Constants.KEY_START_TIME, startTimeMillis);
        rp.put("duration", String.valueOf(duration));
        rp.put(Constants.KEY_DEVICE_DATA, config.toString());
        rp.put(Constants.KEY_PROTOCOL_VERSION, String.valueOf(2));
        rp.put("isOffline", "1");
        rp.put("wifi", (NetworkUtils.isWifiConnected() ? "on" : "off"));
        rp.put(Constants.KEY_SDK_VERSION, "20160217-c14b86d4");


        // UploadTask has already taken this file off the queue, and it must be back before
        // startSession because associateToken renames only queued files.
        synchronized (lock) {
            // put this event file back at the front of the queue
            pendingFiles.add(0, file);
        }
        ApiClient client = new ApiClient(projectInfo.getServerEndpoint());
        client.startSession(rp, new StartSessionCallback(this, fileToken));
    }

    /**
     * Duration of an anonymous session, from its start time to the last
     * modification of its last queued file
     */
    private long computeDuration(long start, File file, String fileToken) {
        // For example, a start of 1000 and a last modification of 61000 give 60000; a lastModified
        // of 0 gives a duration of 0.
        File lastFile = findFileByToken(fileToken);
        long lastModified = lastFile != null ? lastFile.lastModified() : file.lastModified();
        return lastModified > 0 ? lastModified - start : 0;
    }

    private File findFileByToken(String fileToken) {
        File lastFile = null;
        // Scans from the tail, so the match is the last queued file with this token. The current
        // file is off the queue at this point, so if it is the token's only file this returns null
        // and the caller uses the file itself.
        for (int i = pendingFiles.size() - 1; i >= 0; i--) {
            if (tokenOf((File)pendingFiles.get(i)).equals(fileToken)) {
                lastFile = (File)pendingFiles.get(i);
                break;
            }
        }
        return lastFile;
    }

    /**
     * Send a file to its endpoint
     */
    private void sendFile(final File file) throws IOException {

        final String token = tokenOf(file);
        // A token with no cached endpoint gets resumeSession instead of an upload.
        // ResumeSessionCallback caches the endpoint, puts this file back at the head and reposts
        // the task, so the next pass takes the first branch.
        if (endpoints.containsKey(token)) {
            String endpoint = (String)endpoints.get(token);

            String data = FileUtils.readFile(file);
            Log.v("TESTFAIRYSDK", "Sending persistent file to endpoint " + endpoint);

            ApiClient endpointClient = new ApiClient(endpoint);
            // FileUploadCallback deletes the file and posts the next task only on success; on
            // failure the file stays on disk and is not put back in pendingFiles.
            endpointClient.sendCompressed("20160217-c14b86d4", token, data, new FileUploadCallback(this, file));
        } else {
            Log.d("TESTFAIRYSDK", "Resuming session for token " + token);
            RequestParams rp = new RequestParams();
            rp.put("sessionToken", token);

            ProjectInfo projectInfo = sessionProvider.getProjectInfo();

            ApiClient client = new ApiClient(projectInfo.getServerEndpoint());
            client.resumeSession(rp, new ResumeSessionCallback(this, token, file));
        }
    }

    /**
     * Process a pending file by uploading it, or ignoring it.
     */
    final void processFile(File file) {
        // Any Throwable from parsing, reading or sending is logged here and not rethrown, so it
        // never reaches the handler thread's looper.
        try {
            String token = tokenOf(file);
            if (token.startsWith("anonymous-")) {
                uploadAnonymousFile(file);
            } else {
                sendFile(file);
            }
        } catch (Throwable t) {
            Log.e("TESTFAIRYSDK", "Exception while reading " + file.getAbsolutePath(), t);
        }
    }
}
