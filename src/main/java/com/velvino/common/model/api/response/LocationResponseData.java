/*
 * Answers the location request with type RESPONSE and the request's category, service and method.
 * It carries a Location under "location" both when written and when parsed.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.Location;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class LocationResponseData extends MessageData {
    private final Location location;

    public LocationResponseData(String trackingId, Location location) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.LOCATION, MessageService.LOCATION, MessageMethod.GET);
        // Only this constructor sets the code to OK; the parsing one leaves it to MessageData.
        this.responseCode = ResponseCode.OK;
        this.location = location;
    }

    public LocationResponseData(String json) {
        this(JsonUtils.parse(json));
    }

    private LocationResponseData(JSONObject json) {
        super(json);
        JSONObject payload = json == null ? null : json.optJSONObject("location");
        // A missing or non-object "location" gives a null location instead of an exception.
        location = payload == null ? null : new Location(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "location", location == null ? null : location.toJSONObject());
    }
}
