/*
 * Holds the byte counters for one named network and converts them to and from JSON under the keys
 * network, received_bytes and sent_bytes.
 */
package com.velvino.common.model.api;

import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Bytes received and sent on one network.
 */
public class NetworkUsage {
    private final String network;
    private final long receivedBytes;
    private final long sentBytes;

    public NetworkUsage(String network, long receivedBytes, long sentBytes) {
        this.network = network;
        this.receivedBytes = receivedBytes;
        this.sentBytes = sentBytes;
    }

    public NetworkUsage(JSONObject json) {
        // optLong returns 0 for a missing or non-numeric counter, so a JSON object without
        // counters gives zero usage rather than an error.
        this(JsonUtils.getString(json, "network"), json.optLong("received_bytes"), json.optLong("sent_bytes"));
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "network", network);
        JsonUtils.put(json, "received_bytes", receivedBytes);
        JsonUtils.put(json, "sent_bytes", sentBytes);
        return json;
    }
}
