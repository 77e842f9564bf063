/*
 * Runs one background loop that moves EventManager's queued events either to disk or to the
 * server. On each pass with no request in flight, it spills a batch to disk when offline mode is
 * on or wifi is required but absent; otherwise it calls processNext. processNext sends saved files
 * first and sends in-memory batches only after them. A batch of up to 50 leaves memory only when
 * 50 events are queued or requestFlush has set flushRequested. Files saved under the anonymous
 * token stay blocked until updateSavedTokens renames them, and each pass ends by sleeping for
 * owner.retryDelay.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;
import com.lanviza.net.NetworkUtils;
import com.lanviza.util.FileUtils;
import com.lanviza.settings.OptionsView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventUploader extends Thread {

    final EventManager owner;

    /**
     * run keeps looping while this stays false.
     */
    private boolean stopped = false;

    /**
     * Set by requestFlush and cleared by the next pass that takes a batch, so fewer than 50 events
     * can be sent or saved.
     */
    private boolean flushRequested = false;

    public EventUploader(EventManager manager) {
        super("lanviza-event-manager");
        this.owner = manager;
    }

    private void uploadPersistentFile(String fpath) {
        try {
            String data = FileUtils.readFile(new File(fpath));
            String token = EventManager.parseToken(fpath);

            // sending is set before the call so the run loop skips its passes until
            // PersistentFileCallback.onFinish clears it; the catch clears it when the read or the
            // send throws.
            owner.sending = true;
            owner.client.sendCompressed("20160217-c14b86d4", token, data, new PersistentFileCallback(owner, fpath));
        } catch (Exception e) {
            owner.sending = false;
            Log.e("TESTFAIRYSDK", "Exception while reading persistent file " + fpath, e);
        }
    }

    private void sendBatch(List list) {
        try {
            if (list.size() == 0) {
                return;
            }

            JSONArray jsonArray = EventManager.eventsToJson(list);
            JSONObject o = new JSONObject();
            o.put("events", jsonArray);

            String data = o.toString();
            // With no session the batch goes to disk under the anonymous token, and
            // updateSavedTokens renames it once a token is known.
            if (owner.session == null) {
                // no session yet, keep this batch on disk
                Log.v("TESTFAIRYSDK", "Session has not been started, saving this batch to disk under token " + owner.anonymousToken);
                owner.saveToDisk(owner.anonymousToken, data);
            } else {
                // avoid calling the callback multiple times, this will be released
                // by the callback when it either fails or succeeds
                owner.sending = true;

                // The callback keeps the JSON text so that a failed send can be written to disk.
                HttpCallback callback = new BatchUploadCallback(owner, data);
                owner.client.sendCompressed("20160217-c14b86d4", owner.session.getSessionToken(), data, callback);
            }
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Failed to send events over the wire", e);
            // No callback will run when building or sending throws, so sending is cleared here.
            owner.sending = false;
        }
    }

    /**
     * Save events to disk
     */
    private void saveBatchToDisk() {
        try {
            List list = null;

            synchronized (owner.queueLock) {
                // Same trigger as processNext: for example, 30 queued events with no flush pending
                // leave this pass with nothing to do.
                if (flushRequested || (owner.queue.size() >= 50)) {
                    Log.d(
                            "TESTFAIRYSDK", "There are " + owner.queue.size()
                                    + " events in memory, sending out a batch of 50"
                    );
                    flushRequested = false;
                    list = owner.takeEvents(50);
                }
            }

            if (list == null) {
                return;
            }

            JSONArray jsonArray = EventManager.eventsToJson(list);
            JSONObject o = new JSONObject();
            o.put("events", jsonArray);

            String data = o.toString();

            // Uses the session token when a session is set, else the anonymous token, which
            // updateSavedTokens can later replace.
            String token = (owner.session != null) ? owner.session.getSessionToken() : owner.anonymousToken;
            owner.saveToDisk(token, data);
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Failed to save events to disk", e);
        }
    }

    private void processNext() {

        // persistent files are still pending, so a full batch in memory
        // goes to disk behind them
        synchronized (owner.queueLock) {
            // For example, with two saved files and 60 queued events, 50 are written as a third
            // file behind them and 10 stay in memory.
            if (owner.savedFiles.size() > 0 && owner.queue.size() >= 50) {
                // there are events on memory
                Log.v("TESTFAIRYSDK", "There are some events in memory, but there are still unflushed persistent files");

                try {
                    List list = owner.takeEvents(50);
                    JSONArray jsonArray = EventManager.eventsToJson(list);
                    JSONObject o = new JSONObject();
                    o.put("events", jsonArray);

                    String data = o.toString();

                    String token = (owner.session != null) ? owner.session.getSessionToken() : owner.anonymousToken;
                    owner.saveToDisk(token, data);
                } catch (JSONException e) {
                    Log.v("TESTFAIRYSDK", "JSON Exception while storing events on disk", e);
                }
            }
        }

        // send the next persistent file first, if a client is available
        if (owner.client != null) {

            String nextToSend = null;

            // if there is a file already waiting, prioritize this
            synchronized (owner.queueLock) {
                // The head path is only read here and is removed only when it can be sent; an
                // anonymous head holds back every file behind it until it is renamed.
                if (owner.savedFiles.size() > 0) {
                    Log.d("TESTFAIRYSDK", "There are " + owner.savedFiles.size() + " files on disk, waiting to be sent");
                    nextToSend = (String) owner.savedFiles.get(0);
                    if (nextToSend.contains("anonymous")) {
                        // it should be sent only after session start, return
                        Log.d("TESTFAIRYSDK", "Can't send anonymous file to the server, waiting to be renamed");
                        return;
                    }
                    // PersistentFileCallback puts this path back at the head if the upload fails.
                    owner.savedFiles.remove(0);
                }
            }

            // While a client is set, at most one file is uploaded per pass, and in-memory batches
            // are sent only once savedFiles is empty.
            if (nextToSend != null) {
                owner.sentPersistent = true;
                uploadPersistentFile(nextToSend);
                return;
            }
        }

        List list = null;
        synchronized (owner.queueLock) {
            // do we have data from queue to upload?
            if (flushRequested || owner.queue.size() >= 50) {
                Log.d(
                        "TESTFAIRYSDK", "There are " + owner.queue.size()
                                + " events in memory, sending out a batch of 50"
                );
                flushRequested = false;
                list = owner.takeEvents(50);
            }
        }

        if (list != null) {
            // sentPersistent shows that files were sent before this batch; the first batch after
            // that logs once and clears it.
            boolean logAllSent = owner.sentPersistent;

            if (owner.sentPersistent) {
                owner.sentPersistent = false;
            }

            if (logAllSent) {
                Log.d("TESTFAIRYSDK", "All persistent events from disk have been sent to server");
            }

            sendBatch(list);
        }
    }

    /**
     * Force flush all events in memory, immediate
     */
    public void requestFlush() {
        // The flag is set without the lock; queueLock guards only the size read for the log.
        flushRequested = true;
        synchronized (owner.queueLock) {
            Log.d("TESTFAIRYSDK", "Forcing a flush of all " + owner.queue.size() + " events that are in memory");
        }
    }

    /**
     * An interrupt only ends the sleep early, and the loop then makes its next pass.
     */
    private void pauseFor(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        Log.d("TESTFAIRYSDK", "Starting event uploader background thread");

        while (!stopped) {

            // No new work starts while a request is in flight, so this loop has at most one upload
            // outstanding.
            if (!owner.sending) {

                OptionsView options = owner.options;

                // store events on disk while in offline mode, or while
                // uploads have to wait for wifi
                boolean storeEvents = owner.offlineMode || (
                        options != null && options.isDataOnlyWifiEnabled()
                                && !NetworkUtils.isWifiConnected()
                );

                if (storeEvents) {
                    saveBatchToDisk();
                } else {
                    // trigger upload, in case we should
                    processNext();
                }
            }

            // retryDelay is 1000 ms after a success and doubles on each failure up to a cap, for
            // example 1000, 2000, 4000, 8000 and then 15000 instead of 16000.
            pauseFor(owner.retryDelay);
        }
    }

    public void updateSavedTokens(String newToken) {
        Log.v(
                "TESTFAIRYSDK",
                "Update saved file names with new token (" + newToken + ")"
        );
        synchronized (owner.queueLock) {
            for (int i = 0; i < owner.savedFiles.size(); i++) {
                String file = (String) owner.savedFiles.get(i);
                if (file.contains("anonymous")) {
                    File f = new File(file);
                    // Only the text after the last dot, the counter, is kept; for example,
                    // dir/prefix.anonymous-5.000003 with token T becomes dir/prefix.T.000003.
                    String[] parts = file.split("\\.");
                    String newName = f.getParent() + "/lanviza-events." + newToken + "." + parts[parts.length - 1];
                    Log.v("TESTFAIRYSDK", "Found matching event file, renaming to " + newName);
                    f.renameTo(new File(newName));
                    // replace entry
                    owner.savedFiles.remove(i);
                    // Removing and re-adding at index i keeps the list order, so the upload order
                    // does not change.
                    owner.savedFiles.add(i, newName);
                }
            }
        }

    }
}
