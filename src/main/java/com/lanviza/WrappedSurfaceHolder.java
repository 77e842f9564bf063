package com.lanviza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Wraps an app's SurfaceHolder so that what the app draws can also be captured: the app draws
 * into a bitmap, which is then copied onto the real surface and kept for draw(Canvas).
 */
public class WrappedSurfaceHolder implements SurfaceHolder, SurfaceDrawer {

    private final SurfaceHolder holder;
    private Bitmap frame;
    private Canvas frameCanvas;

    public WrappedSurfaceHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    /**
     * Paints the last frame the app posted, if any.
     */
    @Override
    public synchronized void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    @Override
    public Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Override
    public synchronized Canvas lockCanvas(Rect dirty) {
        Rect size = holder.getSurfaceFrame();
        if (size.width() <= 0 || size.height() <= 0) {
            return holder.lockCanvas(dirty);
        }
        if (frame == null || frame.getWidth() != size.width() || frame.getHeight() != size.height()) {
            frame = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
        }
        return frameCanvas;
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
        if (canvas != frameCanvas) {
            // the surface's own canvas, handed out before its size was known
            holder.unlockCanvasAndPost(canvas);
            return;
        }
        Canvas surface = holder.lockCanvas();
        if (surface != null) {
            surface.drawBitmap(frame, 0, 0, null);
            holder.unlockCanvasAndPost(surface);
        }
    }

    @Override
    public void addCallback(Callback callback) {
        holder.addCallback(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        holder.removeCallback(callback);
    }

    @Override
    public boolean isCreating() {
        return holder.isCreating();
    }

    @Override
    public void setType(int type) {
        holder.setType(type);
    }

    @Override
    public void setFixedSize(int width, int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void setSizeFromLayout() {
        holder.setSizeFromLayout();
    }

    @Override
    public void setFormat(int format) {
        holder.setFormat(format);
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        holder.setKeepScreenOn(screenOn);
    }

    @Override
    public Rect getSurfaceFrame() {
        return holder.getSurfaceFrame();
    }

    @Override
    public Surface getSurface() {
        return holder.getSurface();
    }
}
