package com.lanviza.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * View that passes its canvas and GL surface to a capture listener when drawn.
 */
public class OverlayView extends View {

    private GLSurfaceView glSurfaceView;

    private CaptureListener listener;

    public OverlayView(Context context) {
        super(context);
    }

    public void setGlSurfaceView(GLSurfaceView val) {
        glSurfaceView = val;
    }

    /**
     * @param val
     */
    public void setListener(CaptureListener val) {
        listener = val;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The listener gets the canvas after the view's own drawing and is skipped while unset;
        // the GL surface may be null if never set.
        super.onDraw(canvas);

        if (null != listener) {
            listener.onDraw(canvas, glSurfaceView);
        }
    }

}
