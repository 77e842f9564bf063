package com.lanviza.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.lanviza.SurfaceDrawer;

/**
 * View that lets a surface drawer paint onto its canvas.
 */
public class SurfaceOverlayView extends View {

    private SurfaceDrawer drawer;

    /**
     * @param context
     */
    public SurfaceOverlayView(Context context) {
        super(context);
    }

    /**
     * @param drawer
     */
    public void setSurfaceHolder(SurfaceDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing extra is drawn until a drawer has been set.
        if ((null != drawer)) {
            drawer.draw(canvas);
        }
    }

}
