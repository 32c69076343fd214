/*
 * Reports an update of a client as an EVENT of category CLIENT, service CLIENT and method UPDATE.
 * putPayload writes the client's JSON under "client", or null when there is no client.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.client.Client;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class ClientEventData extends MessageData {
    private final Client client;

    public ClientEventData(String trackingId, Client client) {
        // Every header value except the tracking id is fixed by this constructor.
        super(trackingId, MessageType.EVENT, MessageCategory.CLIENT, MessageService.CLIENT, MessageMethod.UPDATE);
        this.client = client;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "client", client == null ? null : client.toJSONObject());
    }
}
