/*
 * Command data for sending a text to a contact. Built in code, it fixes type COMMAND, category
 * MESSAGING, service SMS and method SEND. Parsed from received JSON, it reads the envelope through
 * MessageData and the "contact" and "text" payload keys that putPayload writes.
 */
package com.velvino.common.model.api.command;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A text message to send to a contact.
 */
public class MessagingCommandData extends MessageData {
    private final ReferencedContact contact;
    private final String text;

    public MessagingCommandData(String trackingId, ReferencedContact contact, String text) {
        super(trackingId, MessageType.COMMAND, MessageCategory.MESSAGING, MessageService.SMS, MessageMethod.SEND);
        this.contact = contact;
        this.text = text;
    }

    public MessagingCommandData(String json) {
        // The text is parsed with JsonUtils.parse, and the private constructor below does the
        // field reading.
        this(JsonUtils.parse(json));
    }

    private MessagingCommandData(JSONObject json) {
        super(json);
        // The null check covers a failed parse. A missing or non-object "contact" leaves contact
        // null.
        JSONObject contactJson = json == null ? null : json.optJSONObject("contact");
        contact = contactJson == null ? null : new ReferencedContact(contactJson);
        // The text is read through JsonUtils.getString, so a missing key yields whatever that
        // method returns.
        text = JsonUtils.getString(json, "text");
    }

    public ReferencedContact getContact() {
        return contact;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void putPayload(JSONObject json) {
        // A null contact is written as null, not dereferenced.
        JsonUtils.put(json, "contact", contact == null ? null : contact.toJSONObject());
        JsonUtils.put(json, "text", text);
    }
}
