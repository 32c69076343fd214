/*
 * An immutable text message that can only be written to JSON, under the keys contact, text, time,
 * direction and read. It has no JSON constructor and no getters, so it is built in code and
 * serialized.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * One text message: the other party, the text, when it was sent or received (epoch ms), FROM the
 * contact (received) or TO the contact (sent), and whether it was read.
 */
public class TextMessage {
    private final ReferencedContact contact;
    private final String text;
    private final long time;
    private final Direction direction;
    private final boolean read;

    public TextMessage(ReferencedContact contact, String text, long time, Direction direction, boolean read) {
        this.contact = contact;
        this.text = text;
        this.time = time;
        this.direction = direction;
        this.read = read;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // A null contact is written as null instead of calling toJSONObject on it.
        JsonUtils.put(json, "contact", contact == null ? null : contact.toJSONObject());
        JsonUtils.put(json, "text", text);
        JsonUtils.put(json, "time", time);
        // The Direction value is handed to JsonUtils.put, which decides its wire form.
        JsonUtils.put(json, "direction", direction);
        JsonUtils.put(json, "read", read);
        return json;
    }
}
