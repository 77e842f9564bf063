/*
 * Idling bands on a fixed 0 to 10 scale. The constructor drops the fractional part of each limit,
 * so yellow 3.9 becomes 3 and red 7.2 becomes 7.
 */
package com.elrelia.central.data.dao.manager;

public class IdlingThreshold extends Threshold {
    private final int yellow;
    private final int red;

    public IdlingThreshold(double yellow, double red) {
        this.yellow = (int) yellow;
        this.red = (int) red;
    }

    @Override
    public int getYellowLimit() {
        return yellow;
    }

    @Override
    public int getRedLimit() {
        return red;
    }

    @Override
    public int getGreenMinimumLimit() {
        return 0;
    }

    @Override
    public int getRedMaximumLimit() {
        return 10;
    }
}
