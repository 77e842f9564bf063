/*
 * Ignores a successful crash upload, leaving CrashRecorder's saved report on disk.
 */
package com.lanviza.crash;

import com.lanviza.http.HttpCallback;

class NoopReportCallback extends HttpCallback {
    final CrashRecorder owner;

    NoopReportCallback(CrashRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
    }
}
