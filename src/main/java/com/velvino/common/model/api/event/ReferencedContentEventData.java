/*
 * Reports one added piece of content as an EVENT of category CONTENT, service CONTENT and method
 * ADD. The private constructor lets MessageData read the header first and then reads the "content"
 * object, and putPayload writes it back under the same key.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedContent;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

public class ReferencedContentEventData extends MessageData {
    private final ReferencedContent content;

    public ReferencedContentEventData(String trackingId, ReferencedContent content) {
        super(trackingId, MessageType.EVENT, MessageCategory.CONTENT, MessageService.CONTENT, MessageMethod.ADD);
        this.content = content;
    }

    public ReferencedContentEventData(String json) {
        this(JsonUtils.parse(json));
    }

    private ReferencedContentEventData(JSONObject json) {
        super(json);
        // When json is null or has no "content" object, content stays null instead of throwing.
        JSONObject payload = json == null ? null : json.optJSONObject("content");
        content = payload == null ? null : new ReferencedContent(payload);
    }

    @Override
    protected void putPayload(JSONObject json) {
        JsonUtils.put(json, "content", content == null ? null : content.toJSONObject());
    }
}
