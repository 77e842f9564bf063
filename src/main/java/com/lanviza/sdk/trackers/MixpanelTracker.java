/*
 * Wraps a named event and its properties in a JSON object tagged with this tracker's source. It
 * hands the object to the event manager as a code 22 Event and drops it silently if anything
 * throws.
 */
package com.lanviza.sdk.trackers;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.Map;

import org.json.JSONObject;

public class MixpanelTracker extends BaseTracker {

    public MixpanelTracker(EventManager dispatcher) {
        super(dispatcher);
    }

    public void track(String event, Object properties) {

        JSONObject jsonProperties = null;
        if (properties != null) {
            // properties must be a Map or null. Any other type throws ClassCastException here,
            // outside the try, to the caller.
            jsonProperties = new JSONObject((Map) properties);
        }
        trackWithData(event, jsonProperties);
    }

    public void trackWithData(String event, Object properties) {

        try {
            JSONObject jsonEvent = new JSONObject();
            JSONObject jsonProperties = new JSONObject();
            if (properties != null) {
                // The name is written into the caller's own JSONObject: track("open", {"id":1})
                // sends data {"id":1,"eventName":"open"}.
                jsonProperties = (JSONObject) properties;
            }
            jsonProperties.put("eventName", event);

            jsonEvent.put("data", jsonProperties);
            jsonEvent.put("source", "mixpanel");

            Event message = new Event(22, jsonEvent);
            dispatcher.addEvent(message);
        } catch (Throwable th) {
            // ignore everything
        }

    }
}
