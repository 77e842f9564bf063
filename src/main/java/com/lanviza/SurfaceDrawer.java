package com.lanviza;

import android.graphics.Canvas;

/**
 * Paints the last captured content of a surface onto a canvas.
 */
public interface SurfaceDrawer {

    void draw(Canvas canvas);
}
