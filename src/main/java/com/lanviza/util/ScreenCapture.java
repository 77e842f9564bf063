package com.lanviza.util;

import android.graphics.Bitmap;

/**
 * Remembers a frame so the next one can be compared with it.
 */
public class ScreenCapture {

    private final Bitmap previous;

    public ScreenCapture(Bitmap previous) {
        this.previous = previous;
    }

    public boolean isChanged(Bitmap bitmap) {
        // sameAs compares the size, the config and every pixel.
        return !previous.sameAs(bitmap);
    }
}
