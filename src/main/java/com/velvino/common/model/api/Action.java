package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A button: "value" is the URL of a WEB_URL action, "android_intent" the intent of an
 * ANDROID_INTENT action.
 */
public class Action {
    private String category;
    private String title;
    private ActionType type;
    private String value;
    private AndroidIntent androidIntent;

    public Action() {
    }

    public Action(JSONObject json) {
        category = JsonUtils.getString(json, "category");
        title = JsonUtils.getString(json, "title");
        type = JsonUtils.getEnum(json, "type", ActionType.class);
        value = JsonUtils.getString(json, "value");
        JSONObject intentJson = json.optJSONObject("android_intent");
        androidIntent = intentJson == null ? null : new AndroidIntent(intentJson);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AndroidIntent getAndroidIntent() {
        return androidIntent;
    }

    public void setAndroidIntent(AndroidIntent androidIntent) {
        this.androidIntent = androidIntent;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "category", category);
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "value", value);
        JsonUtils.put(json, "android_intent", androidIntent == null ? null : androidIntent.toJSONObject());
        return json;
    }
}
