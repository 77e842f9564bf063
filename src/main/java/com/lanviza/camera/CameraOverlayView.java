/*
 * Draggable overlay window that owns a camera preview for as long as it is shown.
 */
package com.lanviza.camera;

import android.content.Context;

/**
 * Draggable overlay showing the front camera preview.
 */
public class CameraOverlayView extends DraggableOverlayView {

    private CameraPreview camera;

    private final FrameListener listener;

    public CameraOverlayView(Context context, FrameListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void show(Context context) {
        // Creates the preview only once per show/hide cycle; start must come before attach,
        // because attach adds the surface that start creates.
        if (null == camera) {
            camera = new CameraPreview(context, listener);
            camera.start(context);
            camera.attach(this);
        }

        super.show(context);
    }

    @Override
    public void hide(Context context) {
        if (null != camera) {
            camera.stop();
            camera = null;
        }

        super.hide(context);
    }

}
