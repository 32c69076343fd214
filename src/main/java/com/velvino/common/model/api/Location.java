/*
 * Holds one immutable position fix and converts it to and from a flat JSON object with one key per
 * field.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A position fix: degrees, epoch ms, accuracy and altitude in metres, speed in m/s.
 */
public class Location {
    private final double latitude;
    private final double longitude;
    private final long time;
    private final double accuracy;
    private final double altitude;
    private final double speed;

    public Location(double latitude, double longitude, long time, double accuracy, double altitude, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.speed = speed;
    }

    public Location(JSONObject json) {
        // optDouble gives NaN for a missing or non-numeric value and optLong gives 0. Absent
        // fields therefore show up as NaN values or a zero time instead of an exception. json
        // itself must not be null.
        this(json.optDouble("latitude"), json.optDouble("longitude"), json.optLong("time"),
                json.optDouble("accuracy"), json.optDouble("altitude"), json.optDouble("speed"));
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "latitude", latitude);
        JsonUtils.put(json, "longitude", longitude);
        JsonUtils.put(json, "time", time);
        JsonUtils.put(json, "accuracy", accuracy);
        JsonUtils.put(json, "altitude", altitude);
        JsonUtils.put(json, "speed", speed);
        return json;
    }
}
