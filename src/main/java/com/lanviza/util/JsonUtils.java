package com.lanviza.util;

import android.os.Bundle;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON forms of intent parts. Each gives null for null.
 */
public class JsonUtils {

    public static JSONArray toJson(Collection items) {
        // new JSONArray copies the items in the collection's own iteration order.
        return items == null ? null : new JSONArray(items);
    }

    public static JSONObject toJson(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            // Each value becomes its String.valueOf text, so a null value becomes "null" and
            // nested bundles become text.
            json.put(key, String.valueOf(bundle.get(key)));
        }
        return json;
    }
}
