/*
 * Sends API calls to one base URL, naming the method in a method query parameter and using a new
 * HttpRequest for each call. Most calls post url-encoded RequestParams through post. startSession
 * adds a 30000 timeout, and sendCustomEvent puts the method in the form body instead.
 * sendCompressed and uploadImage post raw bodies, carrying session or image fields in the query
 * string. Results go to the caller's HttpCallback.
 */
package com.lanviza.net;

import com.lanviza.Constants;
import com.lanviza.http.HttpCallback;
import com.lanviza.http.HttpRequest;
import com.lanviza.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class ApiClient {
    public final String baseUrl;

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String buildUrl(String method) {
        return baseUrl + "?method=" + method;
    }

    /**
     * Method m, build 7 and token t give baseUrl?method=m&build=7&sessionToken=t; the values are
     * appended without URL encoding.
     */
    private String buildSessionUrl(String method, String build, String sessionToken) {
        return baseUrl + "?method=" + method + "&build=" + build + "&sessionToken=" + sessionToken;
    }

    /**
     * buildUrl turns the method name into the full address.
     */
    public void post(String method, RequestParams params, HttpCallback callback) {
        postWithTimeout(method, params, callback, null);
    }

    /**
     * A null timeout leaves the request's own default; startSession passes 30000.
     */
    public void postWithTimeout(String method, RequestParams params, HttpCallback callback, Integer timeout) {
        HttpRequest req = new HttpRequest();

        if (timeout != null) {
            req.setTimeout(timeout);
        }

        req.post(buildUrl(method), params, callback);
    }

    private void postEntity(String url, HttpEntity entity, HttpCallback callback) {
        HttpRequest req = new HttpRequest();
        // The content type is fixed to application/json; sendCompressed is the only caller and
        // sends gzipped JSON bytes under it.
        req.postEntity(null, url, entity, "application/json", callback);
    }

    private void postParams(String method, RequestParams params, HttpCallback callback) {
        // Writes the method into the caller's own params object, changing it, and then posts to
        // the bare baseUrl.
        params.put("method", method);

        HttpRequest req = new HttpRequest();
        req.post(baseUrl, params, callback);
    }

    public void startSession(RequestParams params, HttpCallback callback) {
        postWithTimeout(Constants.METHOD_START_SESSION, params, callback, 30000);
    }

    public void resumeSession(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_RESUME_SESSION, params, callback);
    }

    public void updateSession(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_UPDATE_SESSION, params, callback);
    }

    public void endSession(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_END_SESSION, params, callback);
    }

    public void sendEvents(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_EVENTS, params, callback);
    }

    public void sendCompressed(String build, String sessionToken, String json, HttpCallback callback) {
        String url = buildSessionUrl(Constants.METHOD_SEND_COMPRESSED, build, sessionToken);

        // try to compress it
        try {
            // The UTF-8 bytes are gzipped and posted as the raw body, with build and token carried
            // in the query string.
            byte[] gzipped = gzip(json.getBytes("UTF-8"));
            postEntity(url, new ByteArrayEntity(gzipped), callback);
        } catch (Throwable t) {
            // if an exception occurred during compression, send request normally (url encoded)
            RequestParams params = new RequestParams();
            // The fallback sends the same build, token and uncompressed JSON as form fields under
            // the same method name.
            params.put("build", build);
            params.put("sessionToken", sessionToken);
            params.put("data", json);
            post(Constants.METHOD_SEND_COMPRESSED, params, callback);
        }
    }

    private byte[] gzip(byte[] data) throws IOException {
        // The input length is only a starting capacity; the stream grows if the output is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);

        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(data);

        // Closing finishes the gzip stream and writes its trailer, so toByteArray must come after
        // it or the output would be cut short.
        gos.close();

        byte[] compressed = baos.toByteArray();
        baos.close();

        return compressed;
    }

    public void sendSessionInfo(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_SESSION_INFO, params, callback);
    }

    public void uploadImage(Map params, byte[] data, HttpCallback callback) {
        StringBuilder url = new StringBuilder();
        url.append(buildUrl(Constants.METHOD_UPLOAD_IMAGE));

        ByteArrayEntity entity = new ByteArrayEntity(data);

        // Each entry is appended as &key=value with the value cast to String and not encoded; a
        // non-String key or value throws ClassCastException.
        Iterator it = params.keySet().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();

            url.append('&');
            url.append(key);
            url.append('=');
            url.append((String) params.get(key));
        }

        HttpRequest req = new HttpRequest();
        // The image bytes form the body, posted as image/jpeg.
        req.postEntity(null, url.toString(), entity, "image/jpeg", callback);
    }

    public void sendUserInfo(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_USER_INFO, params, callback);
    }

    public void sendCrashes(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_CRASHES, params, callback);
    }

    public void sendScreens(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_SCREENS, params, callback);
    }

    public void sendLogs(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_LOGS, params, callback);
    }

    public void sendCustomData(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_CUSTOM_DATA, params, callback);
    }

    public void sendFeedback(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_SEND_FEEDBACK, params, callback);
    }

    public void validateHashedEmails(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_VALIDATE_HASHED_EMAILS, params, callback);
    }

    public void authenticateTester(RequestParams params, HttpCallback callback) {
        post(Constants.METHOD_AUTHENTICATE_TESTER, params, callback);
    }

    public void sendCustomEvent(RequestParams params, HttpCallback callback) {
        // Unlike the other senders, this call puts the method in the form fields and leaves the
        // URL without a query.
        postParams(Constants.METHOD_SEND_CUSTOM_EVENT, params, callback);
    }

}
