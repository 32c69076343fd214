/*
 * Pairs a media type with its URL for use inside Element, converting it to and from JSON with
 * "type" and "url" keys.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class Media {
    private final MediaType type;
    private final String url;

    public Media(MediaType type, String url) {
        this.type = type;
        this.url = url;
    }

    Media(JSONObject json) {
        this(JsonUtils.getEnum(json, "type", MediaType.class), JsonUtils.getString(json, "url"));
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "url", url);
        return json;
    }
}
