/*
 * Holds a full contact list as an EVENT of category CONTACTS with method REPLACE. Contacts are
 * copied into the class's own list when it is built, read from the "contacts" array when parsed,
 * and written back in putPayload as one JSON object per contact in list order.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole contact list, replacing the one sent before.
 */
public class ReferencedContactsEventData extends MessageData {
    private final List<ReferencedContact> contacts = new ArrayList<>();

    public ReferencedContactsEventData(String trackingId, List<ReferencedContact> contacts) {
        super(trackingId, MessageType.EVENT, MessageCategory.CONTACTS, MessageService.CONTACTS, MessageMethod.REPLACE);
        // The caller's list is copied, so later changes to it do not change this event. A null
        // list throws NullPointerException from addAll.
        this.contacts.addAll(contacts);
    }

    public ReferencedContactsEventData(String json) {
        this(JsonUtils.parse(json));
    }

    private ReferencedContactsEventData(JSONObject json) {
        super(json);
        // Each JSON object in "contacts" becomes one ReferencedContact, keeping the array's order.
        for (JSONObject contact : JsonUtils.objects(json, "contacts")) {
            contacts.add(new ReferencedContact(contact));
        }
    }

    @Override
    protected void putPayload(JSONObject json) {
        List<JSONObject> contactsJson = new ArrayList<>();
        for (ReferencedContact contact : contacts) {
            contactsJson.add(contact.toJSONObject());
        }
        JsonUtils.put(json, "contacts", JsonUtils.toArray(contactsJson));
    }
}
