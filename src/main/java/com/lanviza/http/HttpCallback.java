package com.lanviza.http;

/**
 * Told how an HttpRequest went. onStart runs before the request, then onSuccess or onFailure,
 * then always onFinish. They run on the request's own thread. onSuccess and onFailure hand on
 * to onResult; the others do nothing here.
 */
public class HttpCallback {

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

    public void onFinish() {
    }
}
