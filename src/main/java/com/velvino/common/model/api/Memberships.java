/*
 * Parses the memberships payload into a list of Membership entries and a Capabilities table,
 * records whether the memberships array was present, and writes the same shape back out through
 * toJSONObject.
 */
package com.velvino.common.model.api;

import com.velvino.common.model.Jsonizable;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's memberships and the capabilities they grant:
 * {"memberships":[{"type":"beta_instant_access"}], "capabilities":{"call_events":"permission"}}.
 * Valid when the "memberships" array is present; entries of unknown type are left out.
 */
public class Memberships implements Jsonizable {
    private final List<Membership> memberships = new ArrayList<>();
    private final Capabilities capabilities;
    private final boolean valid;

    public Memberships(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("memberships");
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws a JSONException when an entry is not an object. Entries whose
            // type is missing or unknown give null and are skipped.
            MembershipType type = JsonUtils.getEnum(array.getJSONObject(i), "type", MembershipType.class);
            if (type != null) {
                memberships.add(new Membership(type));
            }
        }
        // A missing "capabilities" object is passed on as null. The Capabilities constructor
        // treats null as empty, so every capability stays NOT_CAPABLE.
        capabilities = new Capabilities(json.optJSONObject("capabilities"));
        // Validity depends only on the array being present, so an empty "memberships" array is
        // valid while a missing one is not.
        valid = array != null;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public List<Membership> getMemberships() {
        return memberships;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    @Override
    public JSONObject toJSONObject() {
        List<JSONObject> membershipsJson = new ArrayList<>();
        for (Membership membership : memberships) {
            membershipsJson.add(membership.toJSONObject());
        }
        JSONObject json = new JSONObject();
        // An invalid instance writes no array, so it stays invalid when parsed back.
        JsonUtils.put(json, "memberships", valid ? JsonUtils.toArray(membershipsJson) : null);
        JsonUtils.put(json, "capabilities", capabilities.toJSONObject());
        return json;
    }
}
