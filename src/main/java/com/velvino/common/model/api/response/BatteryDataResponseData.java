/*
 * Answers the battery request with type RESPONSE and the request's category, service and method.
 * putPayload writes the battery data under "battery_data", and the private constructor reads it
 * back from there.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.BatteryData;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class BatteryDataResponseData extends MessageData {
    private final BatteryData batteryData;

    public BatteryDataResponseData(String trackingId, BatteryData batteryData) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.BATTERY, MessageService.DEVICE, MessageMethod.GET);
        // A response built from values always gets responseCode OK, while a parsed one keeps
        // whatever the MessageData constructor read.
        this.responseCode = ResponseCode.OK;
        this.batteryData = batteryData;
    }

    public BatteryDataResponseData(String json) {
        this(JsonUtils.parse(json));
    }

    private BatteryDataResponseData(JSONObject json) {
        super(json);
        // If there is no "battery_data" object, batteryData stays null.
        JSONObject payload = json == null ? null : json.optJSONObject("battery_data");
        batteryData = payload == null ? null : new BatteryData(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "battery_data", batteryData == null ? null : batteryData.toJSONObject());
    }
}
