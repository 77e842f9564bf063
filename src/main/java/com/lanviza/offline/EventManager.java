package com.lanviza.offline;

import android.util.Log;

import com.lanviza.Event;
import com.lanviza.SessionInfo;
import com.lanviza.settings.OptionsView;
import com.lanviza.net.ApiClient;
import com.lanviza.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers events in memory, at most 256 with extras dropped, and spills them to files named
 * lanviza-events.<token>.<counter>. EventUploader drains both.
 */
public class EventManager {
    /**
     * Fixed once per process, so every file saved before a session starts shares one anonymous
     * token.
     */
    static final String anonymousToken = "anonymous-" + System.currentTimeMillis();

    SessionInfo session;
    OptionsView options;
    ApiClient client;
    private File persistDir;

    Vector queue = new Vector();
    final Object queueLock = new Object();

    /**
     * Created and started in the constructor, so the uploader thread runs as soon as the manager
     * exists.
     */
    private EventUploader uploader = new EventUploader(this);


    /**
     * Full paths of files written in this process, oldest first; guarded by queueLock.
     */
    List savedFiles = new Vector();

    /**
     * Counter behind the six-digit suffix, e.g. 7 gives "000007"; it keeps names unique within one
     * token and sortable by name.
     */
    private int fileCounter = 0;

    /**
     * Used by uploader thread as a token when it is currently sending data
     */
    boolean sending = false;

    /**
     * Flag to disable processing
     */
    private boolean disabled = false;

    /**
     * How long to wait before next retry
     */
    int retryDelay = 1000;

    /**
     * When true, we have sent at least one of our persistent files, useful
     * for logging
     */
    boolean sentPersistent = false;

    /**
     * When true, we store events in persistent storage immediately,
     * instead of attempting to send them out
     */
    boolean offlineMode = false;

    /**
     * Not read by anything shown.
     */
    private int batchLimit = 0;

    public EventManager() {
        uploader.start();
    }

    public void forceFlush() {
        if (uploader != null) uploader.requestFlush();
    }

    public void clearQueue() {
        synchronized (queueLock) {
            queue.clear();
        }
    }

    public void enableOfflineMode() {
        Log.v("TESTFAIRYSDK", "Enabling offline-mode for this session");
        offlineMode = true;
        forceFlush();
    }

    public void setSession(SessionInfo sessionInfo) {
        this.session = sessionInfo;
    }

    public void setOptions(OptionsView options) {
        this.options = options;
    }

    public void refreshToken() {
        if (session != null)
            uploader.updateSavedTokens(session.getSessionToken());
    }

    public void setClient(ApiClient client) {
        this.client = client;
    }

    public void setDisabled(boolean value) {
        this.disabled = value;
    }

    public void setPersistDir(File persistDir) {
        this.persistDir = persistDir;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    /**
     * Add event to be sent. Remember, this call is non-blocking and
     * will return immediately. A dedicated thread picks the queued
     * events up.
     * <p/>
     * Note that if the session has not been started yet, these events will
     * be saved to disk by the queue worker.
     */
    public void addEvent(Event event) {

        if (isDisabled()) {
            return;
        }

        synchronized (queueLock) {
            // Events past 256 are silently discarded until the worker drains the queue.
            if (queue.size() >= 256) {
                // ignore event
                return;
            }
            queue.add(event);
        }
    }

    static JSONArray eventsToJson(List list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Event event : (List<Event>) list) {
            json.put(event.toJson());
        }
        return json;
    }

    /**
     * Removes up to limitToSend events from the front, preserving order; returns an empty list
     * when the queue is empty.
     */
    List takeEvents(int limitToSend) {
        Vector eventsToBeSent = new Vector(limitToSend);
        synchronized (queueLock) {
            int available = limitToSend;
            while (available > 0 && queue.size() > 0) {
                eventsToBeSent.add(queue.remove(0));
                available--;
            }
        }
        return eventsToBeSent;
    }

    final void saveToDisk(String token, String data) {

        if (persistDir == null) {
            Log.v("TESTFAIRYSDK", "Cannot save events to disk, path is not defined");
            return;
        }

        fileCounter++;

        // The token must not contain dots, since parsers take the text up to the next dot as the
        // token.
        String filename = persistDir.getAbsolutePath() + "/lanviza-events." + token + "." + String.format("%06d", fileCounter);
        String logMsg = "Writing " + data.length() + " bytes to disk at " + filename;
        Log.v("TESTFAIRYSDK", logMsg);

        try {
            FileUtils.writeFile(new File(filename), data.getBytes("UTF-8"));
            Log.v("TESTFAIRYSDK", "Saved to disk " + data.getBytes().length + " bytes");

            synchronized (queueLock) {
                savedFiles.add(filename);
            }
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Could not save persistent data for token " + token, e);
        }
    }

    static String parseToken(String path) {
        int pos = path.lastIndexOf("/lanviza-events.");
        if (pos >= 0) {
            int offset = pos + "/lanviza-events.".length();
            int end = path.indexOf('.', offset);
            if (end > 0) {
                return path.substring(offset, end);
            }
        }

        Log.e("TESTFAIRYSDK", "Could not parse token from " + path);
        return null;
    }
}
