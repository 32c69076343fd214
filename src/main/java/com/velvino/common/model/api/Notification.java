/*
 * Carries one phone notification between the JSON form and the fields the app reads. Either
 * constructor fills the mutable fields, the getters expose part of them, and toJSONObject writes
 * every field back under the same keys. A notification built from JSON and serialized again
 * therefore keeps its keys, with absent values replaced by their defaults.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A notification posted on the phone. Keys: "id", "title", "body", "details", "actions",
 * "source", "time" (posted, epoch ms), "persistent", "color" (ARGB, 0 = none), "group_id".
 */
public class Notification {
    protected String id;
    protected String title;
    protected String body;
    protected String details;
    protected String[] actions;
    protected String source;
    protected long time;
    protected boolean persistent;
    protected int color;
    protected int groupId;

    public Notification(String id, String title, String body, String details, String[] actions, String source,
                        long posted, boolean persistent, int color, int groupId) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.details = details;
        // A null actions array becomes an empty one because toJSONObject passes actions to
        // Arrays.asList, which throws NullPointerException on a null array.
        this.actions = actions == null ? new String[0] : actions;
        this.source = source;
        // The posted timestamp is stored in time, and it travels under the "time" key.
        this.time = posted;
        this.persistent = persistent;
        this.color = color;
        this.groupId = groupId;
    }

    /**
     * Reads what toJSONObject wrote; missing keys stay unset.
     */
    public Notification(JSONObject json) {
        id = JsonUtils.getString(json, "id");
        title = JsonUtils.getString(json, "title");
        body = JsonUtils.getString(json, "body");
        details = JsonUtils.getString(json, "details");
        JSONArray actionsJson = json.optJSONArray("actions");
        // A missing "actions" key sizes the array to 0, so the loop never runs and the null
        // actionsJson is never dereferenced.
        actions = new String[actionsJson == null ? 0 : actionsJson.length()];
        for (int i = 0; i < actions.length; i++) {
            // optString returns an empty string for a null entry and the text form of any other
            // value, so ["Reply", 3] reads as "Reply" and "3".
            actions[i] = actionsJson.optString(i);
        }
        source = JsonUtils.getString(json, "source");
        // Absent numbers read as 0 and an absent "persistent" reads as false, so a notification
        // without "color" reports hasColor() false.
        time = json.optLong("time");
        persistent = json.optBoolean("persistent");
        color = json.optInt("color");
        groupId = json.optInt("group_id");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    public boolean hasColor() {
        // Color 0 is the reserved "no color" value. Any other int, including a negative ARGB value
        // with the alpha bit set, counts as a color.
        return color != 0;
    }

    public int getColor() {
        return color;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "body", body);
        JsonUtils.put(json, "details", details);
        JsonUtils.put(json, "actions", JsonUtils.toArray(Arrays.asList(actions)));
        JsonUtils.put(json, "source", source);
        JsonUtils.put(json, "time", time);
        JsonUtils.put(json, "persistent", persistent);
        JsonUtils.put(json, "color", color);
        JsonUtils.put(json, "group_id", groupId);
        return json;
    }
}
