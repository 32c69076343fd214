/*
 * Holds the elements of a campaign notification of type NOTIFICATION, category CAMPAIGN and method
 * SHOW. It is built from one element for sending or parsed from the "elements" array on receipt,
 * and putPayload writes every held element back as an array.
 */
package com.velvino.common.model.api.notification;

import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign to show: its elements under "elements". Elements that do not parse are left out.
 */
public class ElementsNotificationData extends MessageData {
    private final List<Element> elements = new ArrayList<>();

    public ElementsNotificationData(String trackingId, Element element) {
        super(trackingId, MessageType.NOTIFICATION, MessageCategory.CAMPAIGN, MessageService.CAMPAIGN, MessageMethod.SHOW);
        // A null element is not added, so the list never holds null and putPayload can call
        // toJSONObject on every entry.
        if (element != null) {
            elements.add(element);
        }
    }

    public ElementsNotificationData(String json) {
        this(JsonUtils.parse(json));
    }

    private ElementsNotificationData(JSONObject json) {
        super(json);
        for (JSONObject element : JsonUtils.objects(json, "elements")) {
            // The try sits inside the loop, so an element that throws JSONException drops only
            // itself. For example, with three elements where the second fails, the list holds the
            // first and third in that order.
            try {
                elements.add(new Element(element));
            } catch (JSONException e) {
                // left out
            }
        }
    }

    /**
     * Returns false both when the array was empty and when every element failed to parse.
     */
    public boolean hasElements() {
        return !elements.isEmpty();
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it are what putPayload
     * later writes.
     */
    public List<Element> getElements() {
        return elements;
    }

    @Override
    protected void putPayload(JSONObject json) {
        List<JSONObject> elementsJson = new ArrayList<>();
        for (Element element : elements) {
            elementsJson.add(element.toJSONObject());
        }
        JsonUtils.put(json, "elements", JsonUtils.toArray(elementsJson));
    }
}
