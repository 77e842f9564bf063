/*
 * Maps a score to a colour band. Each upper limit belongs to the lower band: with yellow 40 and
 * red 70, score 40 is GREEN, 70 is YELLOW, 85 is RED, 101 is EXCEEDING_RED_BOUNDS and -1 is
 * EXCEEDING_GREEN_BOUNDS.
 */
package com.elrelia.central.data.dao.manager;

public abstract class Threshold {

    public static enum ThresholdColumn {
        GREEN, YELLOW, RED, EXCEEDING_GREEN_BOUNDS, EXCEEDING_RED_BOUNDS
    }

    public ThresholdColumn getThresholdColumnByScore(int score) {
        // Tests run from the top down. Any score that matches none of the bands also falls through
        // to EXCEEDING_GREEN_BOUNDS.
        return (score > getRedMaximumLimit()) ? ThresholdColumn.EXCEEDING_RED_BOUNDS :
                (score <= getRedMaximumLimit() && score > getRedLimit())  ? ThresholdColumn.RED :
                        (score <= getRedLimit()       && score > getYellowLimit())  ? ThresholdColumn.YELLOW :
                                (score <= getYellowLimit()    && score >= getGreenMinimumLimit()) ? ThresholdColumn.GREEN :
                                        (score < getGreenMinimumLimit()) ? ThresholdColumn.EXCEEDING_GREEN_BOUNDS : ThresholdColumn.EXCEEDING_GREEN_BOUNDS;
    }

    public abstract int getGreenMinimumLimit();

    public abstract int getYellowLimit();

    public abstract int getRedLimit();

    public abstract int getRedMaximumLimit();

}
