/*
 * One dated point in the idling history: a date, a safety level and a fractional score. compareTo
 * orders items by date, so sorting a history list puts it in chronological order; a null date
 * makes that comparison throw.
 */
package com.elrelia.central.data.dao.manager;

import com.elrelia.central.data.dao.SafetyLevel;

import java.util.Date;

public class IdlingHistoryItem implements Comparable<IdlingHistoryItem>{
    private final Date date;
    private final SafetyLevel safetyLevel;
    private final double score;

    public IdlingHistoryItem(Date date, SafetyLevel safetyLevel, double score) {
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

    public double getScore() {
        return score;
    }

    @Override
    public int compareTo(IdlingHistoryItem idlingHistoryItem) {
        return date.compareTo(idlingHistoryItem.getDate());
    }
}
