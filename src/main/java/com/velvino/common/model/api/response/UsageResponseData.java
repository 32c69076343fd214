/*
 * Carries an app-usage answer (category APP_USAGE, service APPS, method GET) under the key
 * "usage", both for sending and for reading. The public constructor builds an OK answer around a
 * Usage. The string constructor parses received text and rebuilds the Usage from the "usage"
 * object that putPayload writes.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.Usage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class UsageResponseData extends MessageData {
    private final Usage usage;

    public UsageResponseData(String trackingId, Usage usage) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.APP_USAGE, MessageService.APPS, MessageMethod.GET);
        // Set only on the sending path; a parsed answer takes its code from super(json).
        this.responseCode = ResponseCode.OK;
        this.usage = usage;
    }

    public UsageResponseData(String json) {
        this(JsonUtils.parse(json));
    }

    private UsageResponseData(JSONObject json) {
        super(json);
        // A missing "usage" key, a non-object value or unparsable text all leave usage null rather
        // than failing.
        JSONObject payload = json == null ? null : json.optJSONObject("usage");
        usage = payload == null ? null : new Usage(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        // A null usage omits the key entirely instead of writing JSON null.
        JsonUtils.put(json, "usage", usage == null ? null : usage.toJSONObject());
    }
}
