/*
 * An immutable id and name pair, read from and written to JSON under the keys id and name. Only
 * the id has a getter; the name travels only in JSON.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Something on the device, such as an app: an id (the package name) and a display name.
 */
public class ReferencedThing {
    private final String id;
    private final String name;

    public ReferencedThing(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Both fields go through JsonUtils.getString, so missing keys give whatever that method
     * returns for them.
     */
    public ReferencedThing(JSONObject json) {
        this(JsonUtils.getString(json, "id"), JsonUtils.getString(json, "name"));
    }

    public String getId() {
        return id;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "name", name);
        return json;
    }
}
