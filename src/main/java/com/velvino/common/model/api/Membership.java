/*
 * Wraps a single membership type. It can be created only within this package, as Memberships does
 * while parsing its list, and is written back as a "type" object.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class Membership {
    private final MembershipType type;

    Membership(MembershipType type) {
        this.type = type;
    }

    public MembershipType getType() {
        return type;
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "type", type);
        return json;
    }
}
