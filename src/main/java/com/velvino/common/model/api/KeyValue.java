/*
 * Holds an immutable pair of string key and value that maps to and from a JSON object with "key"
 * and "value" keys.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The JSON constructor and toJSONObject are package-private, so only classes in this package
     * convert pairs.
     */
    KeyValue(JSONObject json) {
        this(JsonUtils.getString(json, "key"), JsonUtils.getString(json, "value"));
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "key", key);
        JsonUtils.put(json, "value", value);
        return json;
    }
}
