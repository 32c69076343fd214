/*
 * An immutable piece of shared content: id, type, target list, title, text, source and time. It
 * has no getters and only travels as JSON, read by the JSON constructor and written back by
 * toJSONObject under the same keys.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Shared content for a list, e.g. text from a web page added to the "reading" list.
 */
public class ReferencedContent {
    private final String id;
    private final ReferencedContentType type;
    private final String list;
    private final String title;
    private final String text;
    private final String source;
    private final long time;

    public ReferencedContent(String id, ReferencedContentType type, String list, String title, String text,
                             String source, long time) {
        this.id = id;
        this.type = type;
        this.list = list;
        this.title = title;
        this.text = text;
        this.source = source;
        this.time = time;
    }

    public ReferencedContent(JSONObject json) {
        // The type is parsed through JsonUtils.getEnum against ReferencedContentType, and a
        // missing or non-numeric "time" reads as 0.
        this(JsonUtils.getString(json, "id"), JsonUtils.getEnum(json, "type", ReferencedContentType.class),
                JsonUtils.getString(json, "list"), JsonUtils.getString(json, "title"),
                JsonUtils.getString(json, "text"), JsonUtils.getString(json, "source"), json.optLong("time"));
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        // The enum value is handed to JsonUtils.put, so its wire form is decided there, matching
        // the getEnum call that reads it back.
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "list", list);
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "text", text);
        JsonUtils.put(json, "source", source);
        JsonUtils.put(json, "time", time);
        return json;
    }
}
