package com.lanviza.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.lanviza.util.FrameResult;

import java.util.List;

/**
 * Callbacks used while capturing the screen.
 */
public interface CaptureListener {

    /**
     * @param bitmap
     * @param overlay
     */
    public void onBitmap(Bitmap bitmap, FrameResult overlay);

    /**
     * @param bitmap
     * @param overlay
     * @param viewInfo
     */
    public void onBitmapWithViews(Bitmap bitmap, FrameResult overlay, List viewInfo);

    /**
     * @param canvas
     * @param view
     */
    public void onDraw(Canvas canvas, GLSurfaceView view);

    /**
     * @param holder
     * @return
     */
    public SurfaceHolder transformHolder(SurfaceHolder holder);

}
