package com.lanviza.http;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One asynchronous POST over Apache HttpClient, on a thread of its own. A null callback is
 * allowed.
 */
public class HttpRequest {

    /**
     * Connect and read timeout in milliseconds.
     */
    private int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void post(String url, RequestParams params, HttpCallback callback) {
        postEntity(null, url, params.toEntity(), null, callback);
    }

    /**
     * @param context     not used
     * @param contentType null keeps the entity's own
     */
    public void postEntity(Context context, final String url, final HttpEntity entity, final String contentType, final HttpCallback callback) {
        new Thread("lanviza-http") {
            @Override
            public void run() {
                execute(url, entity, contentType, callback);
            }
        }.start();
    }

    private void execute(String url, HttpEntity entity, String contentType, final HttpCallback callback) {
        if (callback != null) {
            callback.deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        String content = null;
        Throwable error = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
            HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            if (contentType != null) {
                post.setHeader("Content-Type", contentType);
            }
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            content = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
            if (status < 200 || status >= 300) {
                error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
        } catch (Throwable t) {
            error = t;
        }
        if (callback == null) {
            return;
        }
        final String body = content;
        final Throwable failure = error;
        callback.deliver(new Runnable() {
            @Override
            public void run() {
                try {
                    if (failure == null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(failure, body);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
