/*
 * Holds a full list of referenced things for one service as an EVENT of category THINGS with
 * method REPLACE. The list is copied in when built, filled from the "things" array when parsed,
 * and written out in putPayload as a JSON array in the same order.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole list of things (e.g. apps) of a service, replacing the one sent before.
 */
public class ReferencedThingsEventData extends MessageData {
    private final List<ReferencedThing> things = new ArrayList<>();

    public ReferencedThingsEventData(String trackingId, MessageService service, List<ReferencedThing> things) {
        // The service comes from the caller, so one class covers the lists of several services.
        super(trackingId, MessageType.EVENT, MessageCategory.THINGS, service, MessageMethod.REPLACE);
        // Copies the given list, so later changes by the caller do not reach this event. Passing
        // null throws NullPointerException.
        this.things.addAll(things);
    }

    public ReferencedThingsEventData(String json) {
        this(JsonUtils.parse(json));
    }

    private ReferencedThingsEventData(JSONObject json) {
        super(json);
        for (JSONObject thing : JsonUtils.objects(json, "things")) {
            things.add(new ReferencedThing(thing));
        }
    }

    @Override
    protected void putPayload(JSONObject json) {
        // Each thing is turned into JSON in list order before the array is built, so the array
        // matches the list index for index.
        List<JSONObject> thingsJson = new ArrayList<>();
        for (ReferencedThing thing : things) {
            thingsJson.add(thing.toJSONObject());
        }
        JsonUtils.put(json, "things", JsonUtils.toArray(thingsJson));
    }
}
