/*
 * One dated point in the safety history: a date, a safety level and an integer score. compareTo
 * orders items by date for chronological sorting; a null date makes that comparison throw.
 */
package com.elrelia.central.data.dao.manager;

import com.elrelia.central.data.dao.SafetyLevel;

import java.util.Date;

public class SafetyHistoryItem implements Comparable<SafetyHistoryItem>{
    private final Date date;
    private final SafetyLevel safetyLevel;
    private final int score;

    public SafetyHistoryItem(Date date, SafetyLevel safetyLevel, int score) {
        this.date = date;
        this.safetyLevel = safetyLevel;
        this.score = score;
    }

    public Date getDate() {
        return date;
    }

    public SafetyLevel getSafetyLevel() {
        return safetyLevel;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int compareTo(SafetyHistoryItem safetyHistoryItem) {
        return date.compareTo(safetyHistoryItem.getDate());
    }
}
