package com.lanviza.http;

/**
 * Told how an HttpRequest went. onStart runs before the request, then onSuccess or onFailure,
 * then always onFinish. They run on the request's own thread. Each does nothing here.
 */
public class HttpCallback {

    public void onStart() {
    }

    /**
     * @param content the body of a 2xx reply
     */
    public void onSuccess(String content) {
    }

    /**
     * @param error   what went wrong: an HttpResponseException for a reply that isn't 2xx
     * @param content the reply's body, or null when none came
     */
    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }
}
