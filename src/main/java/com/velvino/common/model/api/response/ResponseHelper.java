/*
 * Builds outgoing response messages in two families and reads some incoming response data. The GET
 * family wraps a typed payload built from a tracking id, and those payload classes set response
 * code OK. The status family copies the routing fields of a received request into a bare
 * MessageData and sets only the response code, so it carries no payload. The get*ResponseData
 * methods run the other way and parse an IncomingMessage's data string into the matching payload
 * class. Each call builds fresh objects and keeps no state.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.BatteryData;
import com.velvino.common.model.api.Calendar;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.Location;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.NetworkUsage;
import com.velvino.common.model.api.Notification;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.api.TextMessage;
import com.velvino.common.model.api.Usage;

import java.util.Collections;
import java.util.List;

/**
 * Responses (type RESPONSE). The data responses answer a GET request by its tracking id with OK;
 * the others answer the request whose data they are given with the same tracking id, category,
 * service, method and mode.
 */
public class ResponseHelper {

    /**
     * The tracking id should be the one the GET request carried, so the receiver can pair answer
     * and request.
     */
    public static OutgoingMessage<LocationResponseData> createGetLocationResponse(String trackingId, Location location) {
        return new OutgoingMessage<>(new LocationResponseData(trackingId, location));
    }

    public static OutgoingMessage<CalendarResponseData> createGetCalendarResponse(String trackingId, Calendar calendar) {
        return new OutgoingMessage<>(new CalendarResponseData(trackingId, calendar));
    }

    public static OutgoingMessage<BatteryDataResponseData> createGetBatteryDataResponse(String trackingId, BatteryData batteryData) {
        return new OutgoingMessage<>(new BatteryDataResponseData(trackingId, batteryData));
    }

    public static OutgoingMessage<UsageResponseData> createGetAppUsageResponse(String trackingId, Usage usage) {
        return new OutgoingMessage<>(new UsageResponseData(trackingId, usage));
    }

    public static OutgoingMessage<NetworkUsageResponseData> createGetNetworkUsageResponse(String trackingId, NetworkUsage networkUsage) {
        return new OutgoingMessage<>(new NetworkUsageResponseData(trackingId, networkUsage));
    }

    public static OutgoingMessage<MessagesResponseData> createGetMessagesResponse(String trackingId, List<TextMessage> messages) {
        return new OutgoingMessage<>(new MessagesResponseData(trackingId, messages));
    }

    public static OutgoingMessage<NotificationsResponseData> createGetNotificationsResponse(String trackingId,
                                                                                        List<? extends Notification> notifications) {
        // NotificationsResponseData copies the list, so the caller may reuse or change it after
        // this returns.
        return new OutgoingMessage<>(new NotificationsResponseData(trackingId, MessageMethod.GET, notifications));
    }

    /**
     * Method GET_LAST; a null notification gives an empty list.
     */
    public static OutgoingMessage<NotificationsResponseData> createGetLastNotificationResponse(String trackingId,
                                                                                               Notification notification) {
        // The type witness gives both branches of the conditional the type List<Notification>.
        // Both lists are immutable, which is harmless here because the response data copies them.
        List<Notification> notifications = notification == null ? Collections.<Notification>emptyList()
                : Collections.singletonList(notification);
        return new OutgoingMessage<>(new NotificationsResponseData(trackingId, MessageMethod.GET_LAST, notifications));
    }

    /**
     * Same as the error helpers below except for the code: the answer is OK and carries no
     * payload.
     */
    public static OutgoingMessage<MessageData> createSuccessResponse(MessageData request) {
        return createResponse(request, ResponseCode.OK);
    }

    public static OutgoingMessage<MessageData> createBadRequestResponse(MessageData request) {
        return createResponse(request, ResponseCode.BAD_REQUEST);
    }

    public static OutgoingMessage<MessageData> createUnauthorizedRequestResponse(MessageData request) {
        return createResponse(request, ResponseCode.UNAUTHORIZED);
    }

    public static OutgoingMessage<MessageData> createNotFoundResponse(MessageData request) {
        return createResponse(request, ResponseCode.NOT_FOUND);
    }

    public static OutgoingMessage<MessageData> createMethodNotAllowedResponse(MessageData request) {
        return createResponse(request, ResponseCode.METHOD_NOT_ALLOWED);
    }

    public static OutgoingMessage<MessageData> createPreconditionRequiredResponse(MessageData request) {
        return createResponse(request, ResponseCode.PRECONDITION_REQUIRED);
    }

    public static OutgoingMessage<MessageData> createInternalServerErrorResponse(MessageData request) {
        return createResponse(request, ResponseCode.INTERNAL_SERVER_ERROR);
    }

    /**
     * The constructor takes no mode, so setMode copies it afterwards; a test-mode request
     * therefore gets a test-mode answer. For example, a GET request with tracking id T1 passed to
     * createBadRequestResponse gives a RESPONSE with id T1, the same category, service and method,
     * and code BAD_REQUEST. A null request throws here.
     */
    private static OutgoingMessage<MessageData> createResponse(MessageData request, ResponseCode responseCode) {
        MessageData response = new MessageData(request.getTrackingId(), MessageType.RESPONSE, request.getCategory(),
                request.getService(), request.getMethod());
        response.setMode(request.getMode());
        response.setResponseCode(responseCode);
        return new OutgoingMessage<>(response);
    }

    /**
     * Each reader passes the raw data string to the payload class's string constructor. For
     * UsageResponseData, text that doesn't parse gives a null JSONObject, and then a null usage.
     */
    public static LocationResponseData getLocationResponseData(IncomingMessage message) {
        return new LocationResponseData(message.getData());
    }

    public static BatteryDataResponseData getBatteryDataResponseData(IncomingMessage message) {
        return new BatteryDataResponseData(message.getData());
    }

    public static UsageResponseData getAppUsageResponseData(IncomingMessage message) {
        return new UsageResponseData(message.getData());
    }

    public static NetworkUsageResponseData getNetworkUsageResponseData(IncomingMessage message) {
        return new NetworkUsageResponseData(message.getData());
    }
}
