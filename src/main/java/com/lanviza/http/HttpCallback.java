package com.lanviza.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Told how an HttpRequest went. onStart runs before the request, then onSuccess or onFailure,
 * then always onFinish. They run on the thread that made the callback when that thread has a
 * looper (so a callback made on the UI thread may show dialogs), else on the request's own
 * thread. onSuccess and onFailure hand on to onResult; the others do nothing here.
 */
public class HttpCallback {

    private final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());

    /**
     * Runs the step on the thread that made this callback, or at once when it has no looper.
     */
    void deliver(Runnable step) {
        if (handler == null) {
            step.run();
        } else {
            handler.post(step);
        }
    }

    public void onStart() {
    }

    /**
     * @param content the body of a 2xx reply
     */
    public void onSuccess(String content) {
        onResult(content == null ? null : content.getBytes(), null);
    }

    /**
     * @param error   what went wrong: an HttpResponseException for a reply that isn't 2xx
     * @param content the reply's body, or null when none came
     */
    public void onFailure(Throwable error, String content) {
        onResult(content == null ? null : content.getBytes(), error);
    }

    /**
     * Either outcome in one: the reply's body (null when none came) and the error (null on a
     * 2xx reply).
     */
    public void onResult(byte[] body, Throwable error) {
    }

    public void onProgress(long progress, long total) {
    }

    public void onFinish() {
    }
}
