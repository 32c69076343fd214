/*
 * Stores extra key/value pairs in a map that keeps insertion order. Values come in through the
 * typed put methods or all at once from a JSON object, are read back as a string or an int, and
 * are copied into a fresh JSON object on output.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra key/value pairs sent with the message data.
 */
public class MessageBundle {
    private static final String TAG = MessageBundle.class.getSimpleName();

    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean loggingEnabled;

    /**
     * Both constructors are package-private, so a bundle is created by MessageData, either empty
     * or from its "bundle" object.
     */
    MessageBundle() {
    }

    MessageBundle(JSONObject json) {
        Iterator<String> keys = json == null ? null : json.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            // Values keep the types that org.json returns, which is why getAsInt does not assume
            // an Integer.
            values.put(key, json.opt(key));
        }
    }

    /**
     * When enabled, every put is printed.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    private void putValue(String key, Object value) {
        values.put(key, value);
        if (loggingEnabled) {
            // Logging goes to standard output and prints the value itself, for every put made
            // while it is enabled.
            System.out.println(TAG + ":: put " + key + "=" + value);
        }
    }

    public String getAsString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The fallback when the key is missing or its value is not a whole number.
     */
    public int getAsInt(String key, int fallback) {
        Object value = values.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // Non-Integer values are parsed from their text: a Long 5 gives "5" and parses to 5,
            // while a Double 3.0 gives "3.0" and falls back.
            return value == null ? fallback : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            JsonUtils.put(json, entry.getKey(), entry.getValue());
        }
        return json;
    }
}
