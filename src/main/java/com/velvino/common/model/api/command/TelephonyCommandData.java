/*
 * Carries a call command for one contact. The caller picks the method, while type COMMAND,
 * category TELEPHONY and service CALL are fixed. A JSON string is parsed once and handed to the
 * private constructor, which lets MessageData read the header before the "contact" payload is
 * read.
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
 * Method START places a call to the contact, ACCEPT answers the ringing call, STOP ends it.
 */
public class TelephonyCommandData extends MessageData {
    private final ReferencedContact contact;

    /**
     * The method is not checked, so any MessageMethod is stored as given.
     */
    public TelephonyCommandData(String trackingId, MessageMethod method, ReferencedContact contact) {
        super(trackingId, MessageType.COMMAND, MessageCategory.TELEPHONY, MessageService.CALL, method);
        this.contact = contact;
    }

    public TelephonyCommandData(String json) {
        this(JsonUtils.parse(json));
    }

    private TelephonyCommandData(JSONObject json) {
        super(json);
        // Without a "contact" object the contact stays null, and hasContact reports that case to
        // callers.
        JSONObject payload = json == null ? null : json.optJSONObject("contact");
        contact = payload == null ? null : new ReferencedContact(payload);
    }

    public boolean hasContact() {
        return contact != null;
    }

    public ReferencedContact getContact() {
        return contact;
    }

    @Override
    protected void putPayload(JSONObject json) {
        // A null contact is handed to JsonUtils.put as null rather than skipped here.
        JsonUtils.put(json, "contact", contact == null ? null : contact.toJSONObject());
    }
}
