/*
 * Safety bands on a fixed 0 to 100 integer scale, with yellow and red limits passed in at
 * construction.
 */
package com.elrelia.central.data.dao.manager;

public class SafetyThreshold extends Threshold {
    private final int yellow;
    private final int red;

    public SafetyThreshold(int yellow, int red) {
        this.yellow = yellow;
        this.red = red;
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
        return 100;
    }
}
