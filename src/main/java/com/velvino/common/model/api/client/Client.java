package com.velvino.common.model.api.client;

import com.velvino.common.model.api.Capabilities;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class Client {
    private Capabilities capabilities = new Capabilities();

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities == null ? new Capabilities() : capabilities;
    }

    Capabilities getCapabilities() {
        return capabilities;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "capabilities", capabilities.toJSONObject());
        return json;
    }
}
