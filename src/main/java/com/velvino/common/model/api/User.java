/*
 * A user record that is only built from JSON and can be written back under the same keys:
 * tracking_id, first_name and last_name. All three fields are final and read through
 * JsonUtils.getString.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class User {
    private final String trackingId;
    private final String firstName;
    private final String lastName;

    /**
     * This is the only constructor, so every User comes from a JSON object.
     */
    public User(JSONObject json) {
        trackingId = JsonUtils.getString(json, "tracking_id");
        firstName = JsonUtils.getString(json, "first_name");
        lastName = JsonUtils.getString(json, "last_name");
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "tracking_id", trackingId);
        JsonUtils.put(json, "first_name", firstName);
        JsonUtils.put(json, "last_name", lastName);
        return json;
    }
}
