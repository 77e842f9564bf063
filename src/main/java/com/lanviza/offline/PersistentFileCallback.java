/*
 * Reports the result of uploading one saved event file for EventUploader: success deletes the file
 * and resets retryDelay to 1000 ms, and failure returns the path to savedFiles and doubles the
 * delay up to 15000 ms.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;

import java.io.File;

/**
 * Call back for when sending a persistent file
 */
class PersistentFileCallback extends HttpCallback {
    final EventManager owner;

    private String path;

    PersistentFileCallback(EventManager manager, String path) {
        this.owner = manager;
        this.path = path;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        Log.v("TESTFAIRYSDK", "Successfully sent " + this.path + " over the wire");
        new File(this.path).delete();
        owner.retryDelay = 1000;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        Log.v("TESTFAIRYSDK", "Failed to send " + this.path + " over the wire, adding back to queue");
        super.onFailure(error, content);

        synchronized (owner.queueLock) {
            // The path goes back at the head, not the tail, so the same file is retried before any
            // newer file.
            owner.savedFiles.add(0, this.path);
        }

        owner.retryDelay = Math.min(owner.retryDelay * 2, 15000);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Clearing sending here lets the run loop start work again on its next pass.
        owner.sending = false;
    }
}
