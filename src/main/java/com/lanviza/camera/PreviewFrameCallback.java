/*
 * Runs on each preview frame: decodes the raw bytes into ARGB pixels, wraps them in a new bitmap,
 * rotates it to match the display orientation, and passes it to the listener with the arrival
 * time.
 */
package com.lanviza.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

import com.lanviza.util.BitmapUtils;
import com.lanviza.util.FrameDecoder;

/**
 * Converts preview frames to bitmaps and hands them to the listener.
 */
class PreviewFrameCallback implements Camera.PreviewCallback {

    final CameraPreview owner;

    private int[] pixelBuffer;

    private final FrameListener listener;

    /**
     *
     * @param owner
     */
    public PreviewFrameCallback(CameraPreview owner, FrameListener listener) {
        this.owner = owner;
        pixelBuffer = null;
        this.listener = listener;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Skips frames once the camera has been released.
        if (null == owner.camera) {
            return;
        }

        try {
            long timestampMillis = System.currentTimeMillis();

            int w = camera.getParameters().getPreviewSize().width;

            int h = camera.getParameters().getPreviewSize().height;

            int size = w * h;

            // Reuses the int buffer across frames and reallocates only when the preview size
            // changes.
            if (null == pixelBuffer || pixelBuffer.length != size) {
                pixelBuffer = new int[size];
            }

            FrameDecoder.decode(pixelBuffer, bytes, w, h);

            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            b.setPixels(pixelBuffer, 0, w, 0, 0, w, h);

            // rotate to proper angle because we already called setDisplayOrientation
            if (0 != owner.orientation) {
                // Rotates by the complement of the display orientation; orientation 90 passes 270.
                b = BitmapUtils.rotate(b, 360 - owner.orientation);
            }

            listener.onFrame(timestampMillis, b);

        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Exception", e);
        }

        // Set even when decoding fails, so the timer task still requeues the buffer.
        owner.previewing = true;
    }
}
