/*
 * Turns actions and metrics into maps with a data part and a source tag, and queues them on the
 * event manager as code 22 Events. Queueing errors are ignored.
 */
package com.lanviza.sdk.trackers;

import android.util.Log;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

public class NewRelicTracker extends BaseTracker {
    public NewRelicTracker(EventManager dispatcher) {
        super(dispatcher);
    }

    public void trackAction(String actionName) {
        Map<String, Object> dataMap = new HashMap<>(2);
        Map<String, Object> eventMap = new HashMap<>(1);
        eventMap.put("actionName", actionName);
        dataMap.put("data", eventMap);
        dataMap.put("source", "newrelic");

        try {

            Event message = new Event(22, dataMap);
            dispatcher.addEvent(message);
        } catch (Exception exception) {
            // just ignore exception
        }
    }

    /**
     * Sends all seven arguments under their own names, with both unit objects reduced to label
     * strings. For example, count 3, totalValue 1.5 and a null countUnit send count 3, totalValue
     * 1.5 and countUnit null.
     */
    public void trackMetric(String name, String category, int count, double totalValue, double exclusiveValue, Object countUnit, Object valueUnit) {
        String countUnitLabel = getUnitLabel(countUnit);
        String valueUnitLabel = getUnitLabel(valueUnit);
        Map<String, Object> dataMap = new HashMap<>(2);
        Map<String, Object> eventMap = new HashMap<>(7);
        eventMap.put("name", name);
        eventMap.put("category", category);
        eventMap.put("count", count);
        eventMap.put("totalValue", totalValue);
        eventMap.put("exclusiveValue", exclusiveValue);
        eventMap.put("countUnit", countUnitLabel);
        eventMap.put("valueUnit", valueUnitLabel);
        dataMap.put("data", eventMap);
        dataMap.put("source", "newrelic");

        try {

            Event message = new Event(22, dataMap);
            dispatcher.addEvent(message);
        } catch (Exception exception) {
            // just ignore exception
        }
    }

    /**
     * Reads a unit label by calling a public no-argument getLabel on the object through
     * reflection, so any unit type with that method works.
     */
    private String getUnitLabel(Object unitObject) {
        if (unitObject != null) {
            Class<?> unitObjectClass = unitObject.getClass();
            // A missing method, a failing call or a non-String return all throw here; the error is
            // logged as a warning and the label is null, the same as for a null unit.
            try {
                // call getLabel to return unit label
                return (String) unitObjectClass.getMethod("getLabel").invoke(unitObject);
            } catch (Throwable th) {
                Log.w("TESTFAIRYSDK", th);
            }
        }
        return null;
    }
}
