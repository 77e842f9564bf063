package com.lanviza;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: a type code, the time it was made and its data. See the callers for the
 * codes, e.g. 1 a logcat line, 3 a touch or key, 16 an app state change.
 */
public class Event {

    private final int type;
    /**
     * Set when the event is made, in milliseconds since the epoch, not when it is sent.
     */
    private final long timestamp = System.currentTimeMillis();
    private final JSONObject data;

    public Event(int type) {
        // An event with no data still sends an empty "data" object.
        this(type, new JSONObject());
    }

    public Event(int type, Map data) {
        this(type, new JSONObject(data));
    }

    public Event(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("timestamp", timestamp);
        // data is sent as a nested object, not a string.
        json.put("data", data);
        return json;
    }
}
