/*
 * Holds how many entries rank below, equal to and above this one. Position is betterCount + 1:
 * with 3 worst, 1 same and 2 better, the sum is 6 and the position is 3.
 */
package com.elrelia.central.data.dao.driver;

import java.io.Serializable;

public class SafetyRanking implements Serializable {
    private final int worstCount;
    private final int sameCount;
    private final int betterCount;

    public SafetyRanking(int worstCount, int sameCount, int betterCount) {
        this.worstCount = worstCount;
        this.sameCount = sameCount;
        this.betterCount = betterCount;
    }

    public int getWorstCount() {
        return worstCount;
    }

    public int getSameCount() {
        return sameCount;
    }

    public int getBetterCount() {
        return betterCount;
    }

    public int getSum() {
        return worstCount + sameCount + betterCount;
    }

    public int getPosition() {
        return betterCount + 1;
    }
}
