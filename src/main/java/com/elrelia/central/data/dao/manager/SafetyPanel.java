/*
 * Groups everything the safety view needs: the current score, its dated history, per-category
 * levels, the id of the worse category and the threshold used to classify scores into colour
 * bands. All five values are final and stored exactly as passed; the lists are not copied.
 */
package com.elrelia.central.data.dao.manager;

import com.elrelia.central.data.dao.driver.SafetyScore;

import java.util.List;

public class SafetyPanel {
    private final SafetyScore safetyScore;
    private final List<SafetyHistoryItem> history;
    private final List<SafetyCategory> categories;
    private final int worseCategoryId;
    private final SafetyThreshold threshold;

    public SafetyPanel(SafetyScore safetyScore, List<SafetyHistoryItem> history, List<SafetyCategory> categories, int worseCategoryId, SafetyThreshold threshold) {
        this.safetyScore = safetyScore;
        this.history = history;
        this.categories = categories;
        this.worseCategoryId = worseCategoryId;
        this.threshold = threshold;
    }

    public SafetyScore getSafetyScore() {
        return safetyScore;
    }

    public List<SafetyHistoryItem> getHistory() {
        return history;
    }

    public List<SafetyCategory> getCategories() {
        return categories;
    }

    public int getWorseCategoryId() {
        return worseCategoryId;
    }

    public SafetyThreshold getThreshold() {
        return threshold;
    }
}
