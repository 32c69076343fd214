/*
 * Answers the network usage request with type RESPONSE, category NETWORK_USAGE, service DEVICE and
 * method GET. It carries a NetworkUsage under "network_usage", written in putPayload and read back
 * in the private constructor.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.NetworkUsage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class NetworkUsageResponseData extends MessageData {
    private final NetworkUsage networkUsage;

    public NetworkUsageResponseData(String trackingId, NetworkUsage networkUsage) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.NETWORK_USAGE, MessageService.DEVICE, MessageMethod.GET);
        // Responses built from values are always marked OK, while parsed ones take their code from
        // the JSON header.
        this.responseCode = ResponseCode.OK;
        this.networkUsage = networkUsage;
    }

    public NetworkUsageResponseData(String json) {
        this(JsonUtils.parse(json));
    }

    private NetworkUsageResponseData(JSONObject json) {
        super(json);
        // Usage is parsed only when "network_usage" holds an object; otherwise networkUsage stays
        // null.
        JSONObject payload = json == null ? null : json.optJSONObject("network_usage");
        networkUsage = payload == null ? null : new NetworkUsage(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "network_usage", networkUsage == null ? null : networkUsage.toJSONObject());
    }
}
