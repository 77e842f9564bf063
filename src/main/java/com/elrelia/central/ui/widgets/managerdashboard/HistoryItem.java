/*
 * Holds one graph point: a safety level, an integer score and display text, all fixed at
 * construction. Ordering compares scores only, so HistoryGraph's sort puts the lowest score first
 * and the highest last.
 */
package com.elrelia.central.ui.widgets.managerdashboard;

import com.elrelia.central.data.dao.SafetyLevel;

/**
 * HistoryItem object is used by the HistoryGraph view.
 * 
 */

public class HistoryItem implements Comparable<HistoryItem> {
    private final SafetyLevel safetyLevel;
    private final String presentualText;
    private final int score;

    public HistoryItem(SafetyLevel safetyLevel, int score, String presentualText) {
        super();

        this.safetyLevel = safetyLevel;
        this.score = score;
        this.presentualText = presentualText;
    }

    public SafetyLevel getSafetyLevel() {
        return safetyLevel;
    }

    public int getScore() {
        return score;
    }

    public String getPresentualText() {
        return presentualText;
    }

    @Override
    public int compareTo(HistoryItem another) {
        // Comparing, rather than subtracting, cannot overflow for extreme scores. Equal scores
        // return 0 whatever the level or text.
        int anotherScore = another.getScore();
        if (score > anotherScore) {
            return 1;
        } else if (score < anotherScore) {
            return -1;
        } else {
            return 0;
        }
    }

}
