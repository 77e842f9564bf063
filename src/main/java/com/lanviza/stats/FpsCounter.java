package com.lanviza.stats;

/**
 * GL draw statistics since the last reset.
 */
public class FpsCounter {

    public int drawCalls = 0;
    public int triangles = 0;

    /**
     * Both counts restart together, so drawCalls and triangles always cover the same period.
     */
    public void reset() {
        drawCalls = 0;
        triangles = 0;
    }
}
