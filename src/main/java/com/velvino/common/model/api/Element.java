/*
 * Models a card or campaign element and its tree of child elements, parsed from and written to
 * JSON. Parsing recurses into "elements" to build the children, and toJSONObject recurses the same
 * way, so a nested tree round-trips through the two. The identity fields are fixed at
 * construction, while content, mode, media, actions and children can change, and the getters hand
 * out the live lists.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A card or campaign page. "mode" and "priority" travel as number strings; a collection's child
 * elements are under "elements".
 */
public class Element {
    private final String trackingId;
    private final String id;
    private final ElementType type;
    private String title;
    private String subtitle;
    /**
     * Elements built in code default to campaign mode; the JSON constructor applies the same
     * default when "mode" is absent.
     */
    private int mode = Card.MODE_CAMPAIGN;
    private int priority;
    private String body;
    private String summary;
    private Media media;
    private final List<Action> actions = new ArrayList<>();
    private final List<Element> elements = new ArrayList<>();

    public Element(String trackingId, String id, ElementType type) {
        this.trackingId = trackingId;
        this.id = id;
        this.type = type;
    }

    /**
     * Throws when a child element is not an object.
     */
    public Element(JSONObject json) throws JSONException {
        this(JsonUtils.getString(json, "tracking_id"), JsonUtils.getString(json, "id"),
                JsonUtils.getEnum(json, "type", ElementType.class));
        title = JsonUtils.getString(json, "title");
        subtitle = JsonUtils.getString(json, "subtitle");
        // optInt also accepts the number strings that toJSONObject writes, so "2" reads back as
        // MODE_CARD. A missing or non-numeric value falls back to the default.
        mode = json.optInt("mode", Card.MODE_CAMPAIGN);
        // priority can only be set from JSON. It is kept and written back out, but this class has
        // no getter or setter for it.
        priority = json.optInt("priority", 0);
        body = JsonUtils.getString(json, "body");
        summary = JsonUtils.getString(json, "summary");
        JSONObject mediaJson = json.optJSONObject("media");
        media = mediaJson == null ? null : new Media(mediaJson);
        for (JSONObject action : JsonUtils.objects(json, "actions")) {
            actions.add(new Action(action));
        }
        org.json.JSONArray children = json.optJSONArray("elements");
        // The null check in the loop condition lets an element without "elements" parse with no
        // children. Each child is parsed by this same constructor, so the depth of nesting follows
        // the JSON.
        for (int i = 0; children != null && i < children.length(); i++) {
            elements.add(new Element(children.getJSONObject(i)));
        }
    }

    public String getTrackingId() {
        return trackingId;
    }

    public ElementType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public boolean hasActions() {
        return !actions.isEmpty();
    }

    public List<Action> getActions() {
        // Returns the live list, so a caller that adds or removes actions changes what
        // toJSONObject writes.
        return actions;
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    public boolean hasElements() {
        return !elements.isEmpty();
    }

    public List<Element> getElements() {
        return elements;
    }

    /**
     * A null element (one that failed to parse) is left out.
     */
    public void addElement(Element element) {
        if (element != null) {
            elements.add(element);
        }
    }

    public JSONObject toJSONObject() {
        List<JSONObject> actionsJson = new ArrayList<>();
        for (Action action : actions) {
            actionsJson.add(action.toJSONObject());
        }
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "tracking_id", trackingId);
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "type", type);
        JsonUtils.put(json, "title", title);
        JsonUtils.put(json, "subtitle", subtitle);
        // mode and priority are written as strings, so mode 3 becomes "3"; the JSON constructor's
        // optInt turns them back into numbers.
        JsonUtils.put(json, "mode", String.valueOf(mode));
        JsonUtils.put(json, "priority", String.valueOf(priority));
        JsonUtils.put(json, "body", body);
        JsonUtils.put(json, "summary", summary);
        JsonUtils.put(json, "media", media == null ? null : media.toJSONObject());
        // Actions are always written, while "elements" below is added only when there are
        // children, so a leaf element carries no "elements" key.
        JsonUtils.put(json, "actions", JsonUtils.toArray(actionsJson));
        if (!elements.isEmpty()) {
            List<JSONObject> elementsJson = new ArrayList<>();
            for (Element element : elements) {
                elementsJson.add(element.toJSONObject());
            }
            JsonUtils.put(json, "elements", JsonUtils.toArray(elementsJson));
        }
        return json;
    }

    @Override
    public String toString() {
        return "Element" + toJSONObject();
    }
}
