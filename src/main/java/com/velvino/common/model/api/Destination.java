/*
 * Holds a navigation target's name and maps it to and from a JSON object with a single "name" key.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Where to navigate to: a place name or address.
 */
public class Destination {
    private final String name;

    public Destination(String name) {
        this.name = name;
    }

    public Destination(JSONObject json) {
        // The JSON form is read through the string constructor, so both paths set the same single
        // field.
        this(JsonUtils.getString(json, "name"));
    }

    public String getName() {
        return name;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "name", name);
        return json;
    }
}
