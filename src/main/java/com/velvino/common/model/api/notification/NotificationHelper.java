/*
 * Builds the outgoing campaign notification and parses incoming notification data into the
 * matching class. The readers pass message.getData() on without checking the category, so the
 * caller must choose the right reader.
 */
package com.velvino.common.model.api.notification;

import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.OutgoingMessage;

/**
 * Notifications (type NOTIFICATION) that the server pushes to the phone, and their readers.
 */
public class NotificationHelper {

    /**
     * A null element gives a notification without elements.
     */
    public static OutgoingMessage<ElementsNotificationData> createCampaignNotification(String trackingId, Element element) {
        return new OutgoingMessage<>(new ElementsNotificationData(trackingId, element));
    }

    public static ElementsNotificationData getElementsNotificationData(IncomingMessage message) {
        // Elements that fail to parse are dropped inside the constructor, so the result may hold
        // no elements.
        return new ElementsNotificationData(message.getData());
    }

    public static MembershipsNotificationData getMembershipsNotificationData(IncomingMessage message) {
        return new MembershipsNotificationData(message.getData());
    }
}
