/*
 * Removes the head of BackgroundUploader's queue under its lock and processes it outside the lock;
 * an empty queue makes a run do nothing.
 */
package com.lanviza.offline;

import android.util.Log;

import java.io.File;

class UploadTask implements Runnable {
    final BackgroundUploader owner;

    UploadTask(BackgroundUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        File file = null;
        synchronized (owner.lock) {
            if (owner.pendingFiles.size() > 0) {
                file = (File) owner.pendingFiles.remove(0);
            }
        }

        if (file != null) {
            Log.v("TESTFAIRYSDK", "Uploading file " + file.getAbsolutePath());
            owner.processFile(file);
        }
    }
}
