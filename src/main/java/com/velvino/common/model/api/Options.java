/*
 * Holds optional request filters as boxed fields, where null means unset. Each has* method tests
 * for null before the matching getter is used. The JSON constructor and toJSONObject share the key
 * names, and a caller may adjust read flag, times and contact afterwards through the setters.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Request options; each is optional. Keys: "limit", "direction", "read_flag", "start_time",
 * "end_time", "all_day", "contact".
 */
public class Options {
    private Integer limit;
    private Direction direction;
    private Boolean readFlag;
    private Long startTime;
    private Long endTime;
    private Boolean allDayFlag;
    private ReferencedContact contact;

    public Options() {
    }

    /**
     * The int is autoboxed, so hasLimit() turns true even for a limit of 0.
     */
    public Options(int limit) {
        this.limit = limit;
    }

    public Options(Direction direction, int limit) {
        this.direction = direction;
        this.limit = limit;
    }

    public Options(JSONObject json) {
        // With a null object every field stays null, and every has* method returns false.
        if (json == null) {
            return;
        }
        // The has check keeps absent apart from present. {"limit":0} gives hasLimit() true with 0,
        // while a missing key leaves null. A present non-numeric value such as "abc" also becomes
        // 0 through optInt.
        limit = json.has("limit") ? json.optInt("limit") : null;
        direction = JsonUtils.getEnum(json, "direction", Direction.class);
        readFlag = json.has("read_flag") ? json.optBoolean("read_flag") : null;
        startTime = json.has("start_time") ? json.optLong("start_time") : null;
        endTime = json.has("end_time") ? json.optLong("end_time") : null;
        allDayFlag = json.has("all_day") ? json.optBoolean("all_day") : null;
        JSONObject contactJson = json.optJSONObject("contact");
        // The contact is parsed only when "contact" holds a JSON object. Any other value leaves it
        // null.
        contact = contactJson == null ? null : new ReferencedContact(contactJson);
    }

    public boolean hasLimit() {
        return limit != null;
    }

    /**
     * Unboxing an unset limit throws NullPointerException, so call hasLimit first. The same holds
     * for getReadFlag, getStartTime, getEndTime and getAllDayFlag with their has* methods.
     */
    public int getLimit() {
        return limit;
    }

    public boolean hasDirection() {
        return direction != null;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean hasReadFlag() {
        return readFlag != null;
    }

    public boolean getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public boolean hasStartTime() {
        return startTime != null;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean hasEndTime() {
        return endTime != null;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean hasAllDayFlag() {
        return allDayFlag != null;
    }

    public boolean getAllDayFlag() {
        return allDayFlag;
    }

    public boolean hasContact() {
        return contact != null;
    }

    public ReferencedContact getContact() {
        return contact;
    }

    public void setContact(ReferencedContact contact) {
        this.contact = contact;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "limit", limit);
        JsonUtils.put(json, "direction", direction);
        JsonUtils.put(json, "read_flag", readFlag);
        JsonUtils.put(json, "start_time", startTime);
        JsonUtils.put(json, "end_time", endTime);
        JsonUtils.put(json, "all_day", allDayFlag);
        // The nested contact is serialized only when set; otherwise null goes to JsonUtils.put
        // like the other unset fields.
        JsonUtils.put(json, "contact", contact == null ? null : contact.toJSONObject());
        return json;
    }
}
