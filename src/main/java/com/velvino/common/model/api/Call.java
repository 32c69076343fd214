/*
 * Wraps one phone call record, made up of its direction, an optional contact and a time value, and
 * writes it as a JSON object.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A phone call: FROM is incoming, TO outgoing. The contact may be null.
 */
public class Call {
    private final Direction direction;
    private final ReferencedContact contact;
    private final long time;

    public Call(Direction direction, ReferencedContact contact, long time) {
        this.direction = direction;
        this.contact = contact;
        this.time = time;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "direction", direction);
        // A missing contact is passed on as null instead of calling toJSONObject on it, which
        // would throw a NullPointerException.
        JsonUtils.put(json, "contact", contact == null ? null : contact.toJSONObject());
        JsonUtils.put(json, "time", time);
        return json;
    }
}
