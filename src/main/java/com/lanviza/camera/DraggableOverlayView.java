/*
 * Floating window added straight to the window manager as a system alert that does not take focus
 * and lets touches outside pass through. show places it at the last dragged position, touch events
 * move it, and hide removes it; the position is kept in static fields so a later instance reopens
 * at the same spot.
 */
package com.lanviza.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
* Overlay window that can be dragged around the screen.
*/
public class DraggableOverlayView extends FrameLayout {

    /**
     * Last dragged position, shared between instances
     */
    private static int lastX = 0, lastY = 0;

    /**
     * Non-null only between show and hide; onTouchEvent ignores drags while it is null.
     */
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private int width;

    private int height;

    /**
     *
     * @param context
     */
    public DraggableOverlayView(Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Fixed estimate of the window size, used only to centre the window under the finger while
        // dragging.
        width = 144;
        height = 176;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = flags;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSLUCENT;
        params.x = lastX;
        params.y = lastY;

        return params;
    }

    /**
     * Show video indicator at its last position on screen.
     */
    public void show(Context context) {
        try {
            layoutParams = createLayoutParams();

            // Any failure here is logged and swallowed, so the view just stays off screen.
            windowManager.addView(this, layoutParams);

        } catch (Throwable e) {
            Log.e("TESTFAIRYSDK", "Minor exception, ignored", e);
        }
    }

    /**
     * Hide video indicator from screen.
     */
    public void hide(Context context) {
        try {
            layoutParams = null;
            windowManager.removeView(this);
        } catch (Throwable t) {
            Log.e("TESTFAIRYSDK", "Minor exception, ignoring", t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layoutParams != null) {
            // Centres the window on the finger and clamps it to the top-left edge: a touch at
            // 100,50 gives 28,-38, stored as 28,0.
            int x = (int) event.getRawX() - (width / 2);
            int y = (int) event.getRawY() - (height / 2);

            layoutParams.x = Math.max(x, 0);
            layoutParams.y = Math.max(y, 0);

            windowManager.updateViewLayout(this, layoutParams);
            // The clamped values are stored, so the next show places the window where it was.
            lastX = layoutParams.x;
            lastY = layoutParams.y;
        }

        return super.onTouchEvent(event);
    }
}
