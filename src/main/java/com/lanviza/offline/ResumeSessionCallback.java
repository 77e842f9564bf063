/*
 * Handles the reply to resuming a known session token for BackgroundUploader. A JSON reply with
 * endpointAddress caches that endpoint under the token, puts the file back at the queue head and
 * reposts uploadTask, so sendFile now uploads it directly. An unusable reply or a failed request
 * sets sessionFailed and posts no further task.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;

import java.io.File;

import org.json.JSONObject;

class ResumeSessionCallback extends HttpCallback {
    final BackgroundUploader owner;

    private File file;

    private String token;

    public ResumeSessionCallback(BackgroundUploader owner, String token, File file) {
        this.owner = owner;
        this.file = file;
        this.token = token;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        Log.e("TESTFAIRYSDK", "Resumed session with token " + token + " => " + content);
        try {
            JSONObject resumeResults = new JSONObject(content);
            String endpoint = resumeResults.getString("endpointAddress");
            // The endpoint is cached before the repost, so the next sendFile for this token takes
            // the upload branch.
            owner.endpoints.put(token, endpoint);
            synchronized (owner.lock) {
                // send back to queue, we'll send it again
                owner.pendingFiles.add(0, file);
            }
            owner.handler.post(owner.uploadTask);
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Failed to process json response", e);
            owner.sessionFailed = true;
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        Log.e("TESTFAIRYSDK", "Failed to start session " + content);
        owner.sessionFailed = true;
    }
}
