/*
 * Static factories that wrap command data in an OutgoingMessage, plus readers that rebuild typed
 * data from a received IncomingMessage. Payload commands use their own MessageData subclass.
 * Payload-free switches go through create, which always sets type COMMAND with the given category,
 * service and method. The readers parse message.getData(), so the caller must pick the reader that
 * matches the message's category.
 */
package com.velvino.common.model.api.command;

import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.request.RequestHelper;

/**
 * Commands (type COMMAND) and their readers. Device switches use method ENABLE/DISABLE.
 */
public class CommandHelper {

    public static OutgoingMessage<MessagingCommandData> createSendMessageMessagingCommand(String trackingId,
            ReferencedContact contact, String text) {
        // The category MESSAGING, service SMS and method SEND come from MessagingCommandData's
        // constructor, not from here.
        return new OutgoingMessage<>(new MessagingCommandData(trackingId, contact, text));
    }

    public static OutgoingMessage<MessageData> createEnableDoNotDisturbCommand(String trackingId) {
        // On/off commands share category and service and differ only in method, so the receiver
        // must check the method to know which way to switch.
        return create(trackingId, MessageCategory.DO_NOT_DISTURB, MessageService.DEVICE, MessageMethod.ENABLE);
    }

    public static OutgoingMessage<MessageData> createDisableDoNotDisturbCommand(String trackingId) {
        return create(trackingId, MessageCategory.DO_NOT_DISTURB, MessageService.DEVICE, MessageMethod.DISABLE);
    }

    public static OutgoingMessage<MessageData> createEnableWifiCommand(String trackingId) {
        return create(trackingId, MessageCategory.WIFI, MessageService.DEVICE, MessageMethod.ENABLE);
    }

    public static OutgoingMessage<MessageData> createDisableWifiCommand(String trackingId) {
        return create(trackingId, MessageCategory.WIFI, MessageService.DEVICE, MessageMethod.DISABLE);
    }

    public static OutgoingMessage<MessageData> createEnableBluetoothCommand(String trackingId) {
        return create(trackingId, MessageCategory.BLUETOOTH, MessageService.DEVICE, MessageMethod.ENABLE);
    }

    public static OutgoingMessage<MessageData> createDisableBluetoothCommand(String trackingId) {
        return create(trackingId, MessageCategory.BLUETOOTH, MessageService.DEVICE, MessageMethod.DISABLE);
    }

    public static OutgoingMessage<MessageData> createRingDeviceCommand(String trackingId) {
        // Ringing uses START rather than ENABLE, with RING as the category.
        return create(trackingId, MessageCategory.RING, MessageService.DEVICE, MessageMethod.START);
    }

    public static OutgoingMessage<CastCommandData> createStartCastingCommand(String trackingId, Cast cast) {
        // The Cast object becomes the payload, and CastCommandData sets category CASTING and
        // service CAST.
        return new OutgoingMessage<>(new CastCommandData(trackingId, MessageMethod.START, cast));
    }

    public static OutgoingMessage<CastCommandData> createStopCastingCommand(String trackingId) {
        // Stop carries no cast, so the serialized payload has "cast" set to null.
        return new OutgoingMessage<>(new CastCommandData(trackingId, MessageMethod.STOP, null));
    }

    public static OutgoingMessage<NavigationCommandData> createStartNavigationCommand(String trackingId, Destination destination) {
        // The method is always START, fixed inside NavigationCommandData.
        return new OutgoingMessage<>(new NavigationCommandData(trackingId, destination));
    }

    public static OutgoingMessage<TelephonyCommandData> createStartCallTelephonyCommand(String trackingId, ReferencedContact contact) {
        // Start, accept and end call share one data class and differ in method: START with a
        // contact, ACCEPT without, and STOP without.
        return new OutgoingMessage<>(new TelephonyCommandData(trackingId, MessageMethod.START, contact));
    }

    public static OutgoingMessage<TelephonyCommandData> createAcceptCallTelephonyCommand(String trackingId) {
        return new OutgoingMessage<>(new TelephonyCommandData(trackingId, MessageMethod.ACCEPT, null));
    }

    public static OutgoingMessage<TelephonyCommandData> createEndCallTelephonyCommand(String trackingId) {
        return new OutgoingMessage<>(new TelephonyCommandData(trackingId, MessageMethod.STOP, null));
    }

    public static OutgoingMessage<ReferencedThingCommandData> createStartReferencedThingCommand(String trackingId,
            MessageService service, ReferencedThing thing) {
        // The caller chooses the service here, unlike the other factories, so the same data class
        // can target different services.
        return new OutgoingMessage<>(new ReferencedThingCommandData(trackingId, service, thing));
    }

    public static OutgoingMessage<MessageData> createUpdateCardsCommand(String trackingId) {
        // Uses CARDS for both the category and the service, with method UPDATE.
        return create(trackingId, MessageCategory.CARDS, MessageService.CARDS, MessageMethod.UPDATE);
    }

    private static OutgoingMessage<MessageData> create(String trackingId, MessageCategory category, MessageService service,
                                                       MessageMethod method) {
        // This is the only place a bare MessageData command is built; it carries no payload beyond
        // the envelope fields.
        return new OutgoingMessage<>(new MessageData(trackingId, MessageType.COMMAND, category, service, method));
    }

    public static CastCommandData getCastCommandData(IncomingMessage message) {
        // Parses the message's data string directly, with no category check. A message of another
        // kind yields data whose cast is null.
        return new CastCommandData(message.getData());
    }

    public static TelephonyCommandData getTelephonyCommandData(IncomingMessage message) {
        return new TelephonyCommandData(message.getData());
    }

    public static ReferencedThingCommandData getReferencedThingCommandData(IncomingMessage message) {
        return new ReferencedThingCommandData(message.getData());
    }

    /**
     * Null when the message is of another category or not decrypted.
     */
    public static MessageData getMessageData(IncomingMessage message, MessageCategory category) {
        // The work goes to RequestHelper, so commands and requests share one category check.
        return RequestHelper.getMessageData(message, category);
    }
}
