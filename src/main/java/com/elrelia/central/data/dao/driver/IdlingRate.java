/*
 * Pairs an idling safety level with a fractional score. Both values are fixed at construction, and
 * the object can be serialized.
 */
package com.elrelia.central.data.dao.driver;

import com.elrelia.central.data.dao.SafetyLevel;

import java.io.Serializable;

public class IdlingRate implements Serializable {
    private final SafetyLevel level;
    private final double score;

    public IdlingRate(SafetyLevel level, double score) {
        this.level = level;
        this.score = score;
    }

    public SafetyLevel getLevel() {
        return level;
    }

    public double getScore() {
        return score;
    }
}
