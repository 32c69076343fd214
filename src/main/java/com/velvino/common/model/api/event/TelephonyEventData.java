/*
 * Reports a call's state as an EVENT of category TELEPHONY and service CALL, with the method
 * chosen by the caller. putPayload writes the call under "call", or null when there is none.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.Call;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class TelephonyEventData extends MessageData {
    private final Call call;

    public TelephonyEventData(String trackingId, MessageMethod method, Call call) {
        // The tracking id and method come from the caller, and the other header values are fixed.
        super(trackingId, MessageType.EVENT, MessageCategory.TELEPHONY, MessageService.CALL, method);
        this.call = call;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "call", call == null ? null : call.toJSONObject());
    }
}
