/*
 * Starts the camera preview on the holder once the preview surface reports its size, and otherwise
 * does nothing.
 */
package com.lanviza.camera;

import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Starts the camera preview once the surface is ready.
 */
class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    final CameraPreview owner;

    /**
     *
     * @param owner
     */
    PreviewSurfaceCallback(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // ignore, will start camera after surface changes
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        try {
            Log.v("TESTFAIRYSDK", "surfaceChanged camera=" + owner.camera + " width=" + w + " height=" + h);

            // The camera is null when opening failed or after stop, so no preview is started.
            if (null == owner.camera) {
                Log.e("TESTFAIRYSDK", "Camera not initialized, returning");
                return;
            }

            Log.d("TESTFAIRYSDK", "Starting preview");

            // Binds the surface before starting, as the camera needs a display to preview into.
            owner.camera.setPreviewDisplay(holder);
            owner.camera.startPreview();
        } catch (Exception e) {
            Log.e("TESTFAIRYSDK", "Exception", e);
        }

    }

    /**
     * Does nothing; the camera is released only by stop.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
