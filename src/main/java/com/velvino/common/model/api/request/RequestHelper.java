/*
 * Each create method builds the data for one kind of request and wraps it in an OutgoingMessage.
 * Requests with options use OptionsRequestData or a subclass, and requests with no payload go
 * through create, which builds a plain MessageData. The readers turn an incoming message's data
 * back into the matching class, and only getMessageData also checks the category first.
 */
package com.velvino.common.model.api.request;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;

/**
 * Requests (type REQUEST, method GET unless noted) and their readers. The readers parse the
 * decrypted data of the incoming message.
 */
public class RequestHelper {

    public static OutgoingMessage<CalendarRequestData> createGetCalendarRequest(String trackingId, Options options) {
        return new OutgoingMessage<>(new CalendarRequestData(trackingId, options));
    }

    public static OutgoingMessage<LocationRequestData> createGetLocationRequest(String trackingId, LocationOptions options) {
        return new OutgoingMessage<>(new LocationRequestData(trackingId, options));
    }

    public static OutgoingMessage<OptionsRequestData> createGetMessagesRequest(String trackingId, Options options) {
        // The messages request has no subclass of its own, so it uses OptionsRequestData with
        // category MESSAGING and service SMS.
        return new OutgoingMessage<>(new OptionsRequestData(trackingId, MessageCategory.MESSAGING, MessageService.SMS, options));
    }

    public static OutgoingMessage<MessageData> createGetBatteryDataRequest(String trackingId) {
        return create(trackingId, MessageCategory.BATTERY, MessageService.DEVICE, MessageMethod.GET);
    }

    public static OutgoingMessage<UsageRequestData> createGetNetworkUsageRequest(String trackingId, Options options) {
        // Network and app usage share UsageRequestData and differ only in header: NETWORK_USAGE
        // with DEVICE here, and APP_USAGE with APPS below.
        return new OutgoingMessage<>(new UsageRequestData(trackingId, MessageCategory.NETWORK_USAGE, MessageService.DEVICE, options));
    }

    public static OutgoingMessage<UsageRequestData> createGetAppUsageRequest(String trackingId, Options options) {
        return new OutgoingMessage<>(new UsageRequestData(trackingId, MessageCategory.APP_USAGE, MessageService.APPS, options));
    }

    public static OutgoingMessage<MessageData> createGetCardsRequest(String trackingId) {
        return create(trackingId, MessageCategory.CARDS, MessageService.CARDS, MessageMethod.GET);
    }

    /**
     * Builds a REQUEST with no payload, so for the battery and cards requests the header is all
     * the receiver gets.
     */
    private static OutgoingMessage<MessageData> create(String trackingId, MessageCategory category, MessageService service,
                                                       MessageMethod method) {
        return new OutgoingMessage<>(new MessageData(trackingId, MessageType.REQUEST, category, service, method));
    }

    public static CalendarRequestData getCalendarRequestData(IncomingMessage message) {
        // There is no category check here, so call this only for a message already known to be a
        // calendar request.
        return new CalendarRequestData(message.getData());
    }

    public static LocationRequestData getLocationRequestData(IncomingMessage message) {
        return new LocationRequestData(message.getData());
    }

    /**
     * Null when the message is of another category or not decrypted.
     */
    public static MessageData getMessageData(IncomingMessage message, MessageCategory category) {
        // Returns a plain MessageData with only header fields, which suits the payload-less
        // battery and cards requests. For example, a BATTERY message asked for with BATTERY gives
        // data, and asked for with CARDS gives null.
        return message.getCategory() == category && message.getData() != null ? new MessageData(message.getData()) : null;
    }
}
