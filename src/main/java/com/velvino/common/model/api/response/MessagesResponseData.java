/*
 * Answers the get-messages request with type RESPONSE, category MESSAGING, service SMS and method
 * GET. The messages are copied into the class's own list and turned into a JSON array in
 * putPayload.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.api.TextMessage;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the get-messages request: the text messages under "messages", newest first.
 */
public class MessagesResponseData extends MessageData {
    private final List<TextMessage> messages = new ArrayList<>();

    public MessagesResponseData(String trackingId, List<TextMessage> messages) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.MESSAGING, MessageService.SMS, MessageMethod.GET);
        this.responseCode = ResponseCode.OK;
        // A null list is tolerated and leaves the list empty, so putPayload still writes a
        // "messages" array.
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }

    @Override
    protected void putPayload(JSONObject json) {
        List<JSONObject> messagesJson = new ArrayList<>();
        // Messages are written in list order, so the array keeps the order the caller gave.
        for (TextMessage message : messages) {
            messagesJson.add(message.toJSONObject());
        }
        JsonUtils.put(json, "messages", JsonUtils.toArray(messagesJson));
    }
}
