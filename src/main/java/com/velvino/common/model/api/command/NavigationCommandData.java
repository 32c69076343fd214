/*
 * Command data that starts navigation to a destination. Built in code, it fixes type COMMAND,
 * category and service NAVIGATION, and method START. Parsed from JSON, it reads the envelope
 * through MessageData and the destination from the "destination" key that putPayload writes.
 */
package com.velvino.common.model.api.command;

import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class NavigationCommandData extends MessageData {
    private final Destination destination;

    public NavigationCommandData(String trackingId, Destination destination) {
        super(trackingId, MessageType.COMMAND, MessageCategory.NAVIGATION, MessageService.NAVIGATION, MessageMethod.START);
        this.destination = destination;
    }

    public NavigationCommandData(String json) {
        // The text is parsed with JsonUtils.parse before the private constructor reads the fields.
        this(JsonUtils.parse(json));
    }

    private NavigationCommandData(JSONObject json) {
        super(json);
        // The null check covers a failed parse. A missing or non-object "destination" leaves
        // destination null, so getDestination can return null.
        JSONObject payload = json == null ? null : json.optJSONObject("destination");
        destination = payload == null ? null : new Destination(payload);
    }

    public Destination getDestination() {
        return destination;
    }

    @Override
    protected void putPayload(JSONObject json) {
        // A null destination is written as null, so round trips keep it absent.
        JsonUtils.put(json, "destination", destination == null ? null : destination.toJSONObject());
    }
}
