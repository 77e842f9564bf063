package com.lanviza.camera;

import android.graphics.Bitmap;

/**
 * Receives frames from camera preview.
 */
public interface FrameListener {
    /**
     * Once camera transfers a single frame, this method is called.
     *
     * @param timestampMillis frame's timestamp
     * @param bitmap frame's content
     */
    void onFrame(long timestampMillis, Bitmap bitmap);
}
