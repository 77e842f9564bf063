/*
 * Holds the event manager that every tracker subclass sends its Events to.
 */
package com.lanviza.sdk.trackers;

import com.lanviza.offline.EventManager;

public abstract class BaseTracker {

    EventManager dispatcher = null;

    public BaseTracker(EventManager dispatcher) {
        this.dispatcher = dispatcher;
    }
}
