/*
 * An immutable usage count for one referenced thing at a time. Usage converts it to and from JSON
 * through the package-private constructor and writer.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * How often a thing (an app) was used, as of a time.
 */
public class UsageStat {
    private final ReferencedThing thing;
    private final int count;
    private final long time;

    public UsageStat(ReferencedThing thing, int count, long time) {
        this.thing = thing;
        this.count = count;
        this.time = time;
    }

    UsageStat(JSONObject json) {
        // A missing "count" or "time" reads as 0. optJSONObject returns null for a missing
        // "thing", and that null is passed to ReferencedThing.
        this(new ReferencedThing(json.optJSONObject("thing")), json.optInt("count"), json.optLong("time"));
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // A null thing is written as null, not dereferenced.
        JsonUtils.put(json, "thing", thing == null ? null : thing.toJSONObject());
        JsonUtils.put(json, "count", count);
        JsonUtils.put(json, "time", time);
        return json;
    }
}
