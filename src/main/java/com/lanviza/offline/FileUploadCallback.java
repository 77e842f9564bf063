/*
 * Finishes one BackgroundUploader file upload: success counts and deletes the file, then posts the
 * next UploadTask almost immediately; failure only logs.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;

import java.io.File;

class FileUploadCallback extends HttpCallback {
    final BackgroundUploader owner;

    private File file;

    public FileUploadCallback(BackgroundUploader owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onSuccess(String response) {
        Log.d("TESTFAIRYSDK", "Success sending events to server, continuing to next file in queue");
        super.onSuccess(response);

        // The length is read before delete, because a deleted file reports a length of 0.
        owner.sentBytes += file.length();
        file.delete();
        owner.handler.postDelayed(owner.uploadTask, 1);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        Log.e("TESTFAIRYSDK", "Could not send " + file.getAbsolutePath() + " to server endpoint");
    }
}
