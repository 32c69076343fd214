/*
 * Builds the user's answer to a notification, with type POSTBACK and method SELECT, and reads one
 * back from JSON.
 */
package com.velvino.common.model.api.postback;

import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The user's answer to a notification: it keeps the notification's tracking id, category and
 * service, and carries a value under "value".
 */
public class PostbackData extends MessageData {
    private final String value;

    public PostbackData(MessageData notification, String value) {
        // Takes the tracking id, category and service from the notification, so a postback to a
        // CAMPAIGN notification is itself of category CAMPAIGN. A null notification throws
        // NullPointerException here.
        super(notification.getTrackingId(), MessageType.POSTBACK, notification.getCategory(), notification.getService(),
                MessageMethod.SELECT);
        this.value = value;
    }

    public PostbackData(String json) {
        this(JsonUtils.parse(json));
    }

    private PostbackData(JSONObject json) {
        super(json);
        // The value is read from the same "value" key that putPayload writes.
        value = JsonUtils.getString(json, "value");
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "value", value);
    }
}
