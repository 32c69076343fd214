/*
 * Command data for casting. The typed constructor fixes the type to COMMAND, the category to
 * CASTING and the service to CAST, and adds an optional Cast payload. The String constructor
 * parses received JSON and reads "cast" back, and putPayload writes it under the same key.
 */
package com.velvino.common.model.api.command;

import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class CastCommandData extends MessageData {
    private final Cast cast;

    public CastCommandData(String trackingId, MessageMethod method, Cast cast) {
        super(trackingId, MessageType.COMMAND, MessageCategory.CASTING, MessageService.CAST, method);
        this.cast = cast;
    }

    public CastCommandData(String json) {
        // Parses the text with JsonUtils.parse, then reads the envelope fields in MessageData and
        // the payload here.
        this(JsonUtils.parse(json));
    }

    private CastCommandData(JSONObject json) {
        super(json);
        // The guard covers a null parse result. A missing or non-object "cast" leaves cast null,
        // as in a stop command.
        JSONObject payload = json == null ? null : json.optJSONObject("cast");
        cast = payload == null ? null : new Cast(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        // A null cast is written as null, which is how the stop command built by CommandHelper
        // serializes.
        JsonUtils.put(json, "cast", cast == null ? null : cast.toJSONObject());
    }
}
