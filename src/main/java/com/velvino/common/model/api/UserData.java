/*
 * A time-stamped string map, read from and written to JSON as "time" plus a nested "map" object of
 * key to string value.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A flat string map stamped with a time: "size" holds the entry count and "n.key"/"n.value"
 * hold entry n.
 */
public class UserData {
    private final long time;
    /**
     * The TreeMap keeps keys sorted, so getMap iterates in key order.
     */
    private final Map<String, String> map = new TreeMap<>();

    public UserData(long time) {
        this.time = time;
    }

    public UserData(JSONObject json) {
        // A missing or non-numeric "time" reads as 0.
        this(json.optLong("time"));
        JSONObject mapJson = json.optJSONObject("map");
        // A missing or non-object "map" leaves keys null, so the loop never runs and the map stays
        // empty.
        Iterator<String> keys = mapJson == null ? null : mapJson.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into text, so {"n": 5} is stored as "5".
            map.put(key, mapJson.optString(key));
        }
    }

    public Map<String, String> getMap() {
        // Returns the live map, not a copy, so callers' changes appear in later toJSONObject
        // output.
        return map;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "time", time);
        JsonUtils.put(json, "map", new JSONObject(map));
        return json;
    }
}
