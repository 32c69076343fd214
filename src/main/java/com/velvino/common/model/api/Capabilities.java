/*
 * Keeps one status per capability in an array indexed by position minus one, and grows the array
 * when a higher position is set. It is filled from a JSON map of capability names to statuses and
 * written back out under the MastermindCapability names. Unset or out-of-range slots read as
 * NOT_CAPABLE everywhere.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;

/**
 * One status slot per capability position. JSON: {"get_calendar":"capable", ...} with only the
 * capabilities that are not NOT_CAPABLE.
 */
public class Capabilities {
    private CapabilityStatus[] statuses;

    public Capabilities() {
        this(MastermindCapability.getMaxPosition());
    }

    public Capabilities(int size) {
        // A negative size is clamped to an empty array, and every slot starts as NOT_CAPABLE, so
        // no slot is ever null.
        statuses = new CapabilityStatus[Math.max(size, 0)];
        Arrays.fill(statuses, CapabilityStatus.NOT_CAPABLE);
    }

    Capabilities(JSONObject json) {
        this();
        Iterator<String> keys = json == null ? null : json.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            MastermindCapability capability = JsonUtils.byName(MastermindCapability.class, key);
            CapabilityStatus status = JsonUtils.getEnum(json, key, CapabilityStatus.class);
            // Keys that name no MastermindCapability, and values that are not a known status, are
            // skipped rather than stored.
            if (capability != null && status != null) {
                setCapabilityStatus(capability, status);
            }
        }
    }

    public void setCapabilityStatus(Capability capability, CapabilityStatus status) {
        int index = capability.getPosition() - 1;
        // Growing example: with 6 slots, a position-8 capability gives index 7. The array is
        // copied to length 8, and slots 6 and 7 are filled with NOT_CAPABLE before slot 7 is set.
        if (index >= statuses.length) {
            int oldLength = statuses.length;
            statuses = Arrays.copyOf(statuses, index + 1);
            Arrays.fill(statuses, oldLength, statuses.length, CapabilityStatus.NOT_CAPABLE);
        }
        statuses[index] = status == null ? CapabilityStatus.NOT_CAPABLE : status;
    }

    /**
     * Never null: an unset capability is NOT_CAPABLE.
     */
    public CapabilityStatus getCapabilityStatus(Capability capability) {
        int index = capability.getPosition() - 1;
        return index >= 0 && index < statuses.length ? statuses[index] : CapabilityStatus.NOT_CAPABLE;
    }

    /**
     * One digit per position, the status ordinal: "0120" has position 2 CAPABLE and 3 PERMISSION.
     */
    public String getStatusString() {
        StringBuilder builder = new StringBuilder();
        for (CapabilityStatus status : statuses) {
            builder.append(status.ordinal());
        }
        return builder.toString();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        // Only MastermindCapability constants are written. A slot grown for some other Capability
        // therefore shows up in the status string but not in this JSON.
        for (MastermindCapability capability : MastermindCapability.values()) {
            CapabilityStatus status = getCapabilityStatus(capability);
            if (status != CapabilityStatus.NOT_CAPABLE) {
                JsonUtils.put(json, JsonUtils.name(capability), status);
            }
        }
        return json;
    }

    @Override
    public String toString() {
        return "Capabilities" + toJSONObject();
    }
}
