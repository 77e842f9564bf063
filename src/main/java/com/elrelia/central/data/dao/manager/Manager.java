/*
 * Top-level holder for the two manager panels, safety and idling. Both are fixed at construction,
 * and either may be null if passed so.
 */
package com.elrelia.central.data.dao.manager;

public class Manager {
    private final SafetyPanel safetyPanel;
    private final IdlingPanel idlingPanel;

    public Manager(SafetyPanel safetyPanel, IdlingPanel idlingPanel) {
        this.safetyPanel = safetyPanel;
        this.idlingPanel = idlingPanel;
    }

    public SafetyPanel getSafetyPanel() {
        return safetyPanel;
    }

    public IdlingPanel getIdlingPanel() {
        return idlingPanel;
    }
}
