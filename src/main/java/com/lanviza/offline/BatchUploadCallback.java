/*
 * Completes one in-memory event batch sent by EventUploader: success resets the owner's retryDelay
 * to 1000 ms, failure writes the batch JSON to disk under the session token (or the anonymous
 * token) and doubles the delay up to 15000 ms, and onFinish clears sending.
 */
package com.lanviza.offline;

import android.util.Log;

import com.lanviza.http.HttpCallback;

class BatchUploadCallback extends HttpCallback {
    final EventManager owner;

    private String data;

    public BatchUploadCallback(EventManager owner, String data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        owner.retryDelay = 1000;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.sending = false;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        Log.v("TESTFAIRYSDK", "Failed to send some events over the wire, saving to disk");

        String key = (owner.session != null) ? owner.session.getSessionToken() : owner.anonymousToken;
        owner.saveToDisk(key, this.data);
        owner.retryDelay = Math.min(owner.retryDelay * 2, 15000);
    }
}
