/*
 * Forwards a hit map to the event manager as a code 22 Event tagged as analytics, and adds the
 * last screen name to screenview hits.
 */
package com.lanviza.sdk.trackers;

import com.lanviza.Event;
import com.lanviza.offline.EventManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker extends BaseTracker {

    /**
     * Static, so the last name set through any instance goes into every instance's screenview
     * hits.
     */
    private static String screenName;

    public AnalyticsTracker(EventManager dispatcher) {
        super(dispatcher);
    }

    public void sendEvent(Map eventMap) {
        Map<String, Object> outGoingData = new HashMap<>(2);
        // The map must hold a String under "&t". A missing key makes equals throw before the try,
        // so the caller gets the exception.
        String measurableType = (String) eventMap.get("&t");
        // add screen name for screenview event
        if (measurableType.equals("screenview")) {
            // Writes into the caller's own map, so the caller sees the added key afterwards.
            eventMap.put("screenName", screenName);
        }

        outGoingData.put("data", eventMap);
        outGoingData.put("source", "analytics");

        try {
            Event message = new Event(22, outGoingData);
            dispatcher.addEvent(message);

        } catch (Exception exception) {
            // just ignore exception
        }
    }

    public void setScreenName(String screenName) {
        AnalyticsTracker.screenName = screenName;
    }
}
