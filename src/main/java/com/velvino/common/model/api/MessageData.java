/*
 * Models the decrypted data part of a message: routing fields, mode, response code, priority and a
 * bundle, with a JSON form that subclasses extend. toJSONObject writes the common keys and then
 * calls putPayload. The JSON constructors read the common keys back and fall back to LIVE and
 * NORMAL when mode or priority is missing or unknown.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The data of a message. JSON keys: "tracking_id", "type", "category", "service", "method",
 * "mode", "response_code" (the HTTP code), "priority", "bundle", then each subclass's own keys.
 */
public class MessageData {
    protected String trackingId;
    protected MessageType type;
    protected MessageCategory category;
    protected MessageService service;
    protected MessageMethod method;
    protected Mode mode = Mode.LIVE;
    protected ResponseCode responseCode;
    protected MessagePriority priority = MessagePriority.NORMAL;
    /**
     * Every instance starts with an empty bundle, and no path sets it to null, so getBundle never
     * returns null.
     */
    protected MessageBundle bundle = new MessageBundle();

    public MessageData(String trackingId, MessageType type, MessageCategory category, MessageService service,
                       MessageMethod method) {
        this.trackingId = trackingId;
        this.type = type;
        this.category = category;
        this.service = service;
        this.method = method;
    }

    /**
     * Reads what toJSONObject wrote. Null or malformed JSON leaves the fields unset; nothing is
     * thrown.
     */
    public MessageData(String json) {
        // Parsing goes through the protected JSONObject constructor, which subclasses can also
        // call with an object that is already parsed.
        this(JsonUtils.parse(json));
    }

    protected MessageData(JSONObject json) {
        if (json == null) {
            // Returning early still leaves the field defaults in place: mode LIVE, priority NORMAL
            // and an empty bundle. The ids and routing fields stay null.
            return;
        }
        trackingId = JsonUtils.getString(json, "tracking_id");
        type = JsonUtils.getEnum(json, "type", MessageType.class);
        category = JsonUtils.getEnum(json, "category", MessageCategory.class);
        service = JsonUtils.getEnum(json, "service", MessageService.class);
        method = JsonUtils.getEnum(json, "method", MessageMethod.class);
        Mode parsedMode = JsonUtils.getEnum(json, "mode", Mode.class);
        mode = parsedMode != null ? parsedMode : Mode.LIVE;
        // has() tells a missing code, which stays null, apart from a present one. A non-numeric
        // code reaches getByCode as -1.
        responseCode = json.has("response_code") ? ResponseCode.getByCode(json.optInt("response_code", -1)) : null;
        MessagePriority parsedPriority = JsonUtils.getEnum(json, "priority", MessagePriority.class);
        priority = parsedPriority != null ? parsedPriority : MessagePriority.NORMAL;
        bundle = new MessageBundle(json.optJSONObject("bundle"));
    }

    public String getTrackingId() {
        return trackingId;
    }

    public MessageCategory getCategory() {
        return category;
    }

    public MessageService getService() {
        return service;
    }

    public MessageMethod getMethod() {
        return method;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // Null is mapped to LIVE, so mode is never null and toJSONObject always writes it.
        this.mode = mode == null ? Mode.LIVE : mode;
    }

    /**
     * Null unless the data is a response.
     */
    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public MessageBundle getBundle() {
        return bundle;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "tracking_id", trackingId);
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "category", category);
        JsonUtils.put(json, "service", service);
        JsonUtils.put(json, "method", method);
        JsonUtils.put(json, "mode", mode);
        // The numeric HTTP code is written, not the enum name, to match what the constructor reads
        // back with optInt.
        JsonUtils.put(json, "response_code", responseCode == null ? null : responseCode.getCode());
        JsonUtils.put(json, "priority", priority);
        JsonUtils.put(json, "bundle", bundle.toJSONObject());
        // putPayload runs after all the common keys are in place, so subclasses add their keys to
        // the same object.
        putPayload(json);
        return json;
    }

    /**
     * Subclasses add their own keys here.
     */
    protected void putPayload(JSONObject json) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJSONObject();
    }
}
