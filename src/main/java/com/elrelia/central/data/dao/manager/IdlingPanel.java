/*
 * Groups the current idling rate, its dated history and the threshold used to classify scores. The
 * history list reference is stored as given, and the class provides no setters.
 */
package com.elrelia.central.data.dao.manager;

import com.elrelia.central.data.dao.driver.IdlingRate;

import java.util.List;

public class IdlingPanel {
    private final IdlingRate idlingRate;
    private final List<IdlingHistoryItem> history;
    private final IdlingThreshold threshold;

    public IdlingPanel(IdlingRate idlingRate, List<IdlingHistoryItem> history, IdlingThreshold threshold) {
        this.idlingRate = idlingRate;
        this.history = history;
        this.threshold = threshold;
    }

    public IdlingRate getIdlingRate() {
        return idlingRate;
    }

    public List<IdlingHistoryItem> getHistory() {
        return history;
    }

    public IdlingThreshold getThreshold() {
        return threshold;
    }
}
