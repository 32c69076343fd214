/*
 * Reads the memberships that arrive in a notification. Its constructors only parse, so MessageData
 * takes the header from the incoming JSON and this class reads the "memberships" object.
 */
package com.velvino.common.model.api.notification;

import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.Memberships;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's current memberships, under "memberships".
 */
public class MembershipsNotificationData extends MessageData {
    private final Memberships memberships;

    public MembershipsNotificationData(String json) {
        this(JsonUtils.parse(json));
    }

    private MembershipsNotificationData(JSONObject json) {
        super(json);
        JSONObject membershipsJson = json == null ? null : json.optJSONObject("memberships");
        Memberships parsed = null;
        try {
            // A JSONException from the Memberships constructor is caught, so a malformed object
            // gives null memberships instead of failing the whole notification.
            parsed = membershipsJson == null ? null : new Memberships(membershipsJson);
        } catch (JSONException e) {
            // left null
        }
        // Assigned once after the try because a final field cannot be assigned both inside the try
        // and again in the catch.
        memberships = parsed;
    }

    /**
     * Null when the data carries no memberships or they do not parse.
     */
    public Memberships getMemberships() {
        return memberships;
    }
}
