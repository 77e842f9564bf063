package com.lanviza;

import com.lanviza.http.HttpCallback;

import java.util.Map;

/**
 * The last screenshot upload, kept so that it can be sent again.
 */
public class ScreenshotRecord {

    public final Map params;
    public final byte[] imageData;
    public final HttpCallback callback;

    public ScreenshotRecord(Map params, byte[] imageData, HttpCallback callback) {
        this.params = params;
        this.imageData = imageData;
        this.callback = callback;
    }
}
