package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An intent for an action button. Unset category, type, action and uri are written as "".
 */
public class AndroidIntent {
    private final AndroidIntentOperation operation;
    private String category = "";
    private String type = "";
    private String action = "";
    private String uri = "";
    private final List<KeyValue> extras = new ArrayList<>();

    public AndroidIntent(AndroidIntentOperation operation) {
        this.operation = operation;
    }

    AndroidIntent(JSONObject json) {
        this(JsonUtils.getEnum(json, "operation", AndroidIntentOperation.class));
        category = json.optString("category");
        type = json.optString("type");
        action = json.optString("action");
        uri = json.optString("uri");
        for (JSONObject extra : JsonUtils.objects(json, "extras")) {
            extras.add(new KeyValue(extra));
        }
    }

    public AndroidIntentOperation getOperation() {
        return operation;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUri() {
        return uri;
    }

    public List<KeyValue> getExtras() {
        return extras;
    }

    public void addExtra(KeyValue extra) {
        extras.add(extra);
    }

    JSONObject toJSONObject() {
        List<JSONObject> extrasJson = new ArrayList<>();
        for (KeyValue extra : extras) {
            extrasJson.add(extra.toJSONObject());
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "operation", operation);
        JsonUtils.put(json, "category", category);
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "action", action);
        JsonUtils.put(json, "uri", uri);
        JsonUtils.put(json, "extras", JsonUtils.toArray(extrasJson));
        return json;
    }
}
