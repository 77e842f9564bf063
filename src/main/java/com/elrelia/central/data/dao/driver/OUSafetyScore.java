/*
 * Pairs a safety level with an integer score for an organization unit. Both are set once in the
 * constructor, and the object can be serialized.
 */
package com.elrelia.central.data.dao.driver;

import com.elrelia.central.data.dao.SafetyLevel;

import java.io.Serializable;

public class OUSafetyScore implements Serializable {
    private final SafetyLevel level;
    private final int score;

    public OUSafetyScore(SafetyLevel level, int score) {
        this.level = level;
        this.score = score;
    }

    public SafetyLevel getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }
}
