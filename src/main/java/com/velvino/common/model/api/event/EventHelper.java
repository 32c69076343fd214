/*
 * Builds outgoing event messages and reads incoming ones. Each create method builds the matching
 * MessageData subclass and wraps it in an OutgoingMessage. Each get method parses the decrypted
 * data of an IncomingMessage with that subclass's JSON constructor. The get methods never look at
 * the message's category, so the caller must pick the reader that matches the message first; a
 * reader used on another kind of message still returns an object, but the payload keys it expects
 * may be absent.
 */
package com.velvino.common.model.api.event;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedContent;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.UserData;
import com.velvino.common.model.api.client.Client;

import java.util.List;

/**
 * Events (type EVENT) that the phone reports, and their readers.
 */
public class EventHelper {

    public static OutgoingMessage<ReferencedContactsEventData> createReferencedContactsListReplaceEvent(String trackingId,
            List<ReferencedContact> contacts) {
        return new OutgoingMessage<>(new ReferencedContactsEventData(trackingId, contacts));
    }

    /**
     * The service given here goes into the event header, which keeps the lists of different
     * services apart.
     */
    public static OutgoingMessage<ReferencedThingsEventData> createReferencedThingsListReplaceEvent(String trackingId,
            MessageService service, List<ReferencedThing> things) {
        return new OutgoingMessage<>(new ReferencedThingsEventData(trackingId, service, things));
    }

    public static OutgoingMessage<ReferencedContentEventData> createReferencedContentAddEvent(String trackingId,
            ReferencedContent content) {
        return new OutgoingMessage<>(new ReferencedContentEventData(trackingId, content));
    }

    /**
     * Takes prebuilt data because the telephony event's method and call are chosen by the caller;
     * this only wraps it.
     */
    public static OutgoingMessage<TelephonyEventData> createTelephonyEvent(TelephonyEventData data) {
        return new OutgoingMessage<>(data);
    }

    public static OutgoingMessage<UserDataEventData> createUserDataUpdateEvent(String trackingId, String label,
            UserData userData) {
        return new OutgoingMessage<>(new UserDataEventData(trackingId, label, userData));
    }

    public static OutgoingMessage<ClientEventData> createClientUpdateEvent(String trackingId, Client client) {
        return new OutgoingMessage<>(new ClientEventData(trackingId, client));
    }

    /**
     * message.getData() is passed straight to the JSON constructor, with no null or category check
     * here.
     */
    public static ReferencedContactsEventData getReferencedContactsEventData(IncomingMessage message) {
        return new ReferencedContactsEventData(message.getData());
    }

    public static ReferencedThingsEventData getReferencedThingsEventData(IncomingMessage message) {
        return new ReferencedThingsEventData(message.getData());
    }

    public static ReferencedContentEventData getReferencedContentEventData(IncomingMessage message) {
        return new ReferencedContentEventData(message.getData());
    }

    public static UserDataEventData getUserDataEventData(IncomingMessage message) {
        return new UserDataEventData(message.getData());
    }
}
