/*
 * Carries a command that tells the receiver to start a referenced thing. MessageData handles the
 * JSON header fields, and this class adds only the "thing" payload: the private constructor reads
 * it and putPayload writes it back.
 */
package com.velvino.common.model.api.command;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class ReferencedThingCommandData extends MessageData {
    private final ReferencedThing thing;

    /**
     * Type COMMAND, category LAUNCH and method START are fixed here, and only the service comes
     * from the caller, so one class covers launch commands for several services.
     */
    public ReferencedThingCommandData(String trackingId, MessageService service, ReferencedThing thing) {
        super(trackingId, MessageType.COMMAND, MessageCategory.LAUNCH, service, MessageMethod.START);
        this.thing = thing;
    }

    public ReferencedThingCommandData(String json) {
        this(JsonUtils.parse(json));
    }

    private ReferencedThingCommandData(JSONObject json) {
        super(json);
        // A missing or non-object "thing" key leaves thing null rather than throwing, since
        // optJSONObject returns null in both cases.
        JSONObject payload = json == null ? null : json.optJSONObject("thing");
        thing = payload == null ? null : new ReferencedThing(payload);
    }

    public ReferencedThing getThing() {
        return thing;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "thing", thing == null ? null : thing.toJSONObject());
    }
}
