/*
 * Base for GET requests that carry Options. It keeps the caller's options or an empty set, reads
 * them from "options" when parsing and writes them back under the same key. Subclasses fix the
 * category and service and reach the parsing path through the protected JSON constructor.
 */
package com.velvino.common.model.api.request;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A GET request with Options under "options" (the messages request uses it as it is).
 */
public class OptionsRequestData extends MessageData {
    private final Options options;

    public OptionsRequestData(String trackingId, MessageCategory category, MessageService service, Options options) {
        super(trackingId, MessageType.REQUEST, category, service, MessageMethod.GET);
        // A null options argument is replaced with new Options(), so putPayload never needs a null
        // check.
        this.options = options == null ? new Options() : options;
    }

    public OptionsRequestData(String json) {
        this(JsonUtils.parse(json));
    }

    protected OptionsRequestData(JSONObject json) {
        super(json);
        // Always builds an Options object, passing null when there is no "options" object, so
        // getOptions never returns null on this path either.
        options = new Options(json == null ? null : json.optJSONObject("options"));
    }

    /**
     * Never null; a request without options gives empty ones.
     */
    public Options getOptions() {
        return options;
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "options", options.toJSONObject());
    }
}
