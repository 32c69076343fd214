/*
 * Wraps a postback for sending, and reads one back only when the incoming message has the expected
 * category.
 */
package com.velvino.common.model.api.postback;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.notification.ElementsNotificationData;

public class PostbackHelper {

    public static OutgoingMessage<PostbackData> createPostback(ElementsNotificationData notification, String value) {
        return new OutgoingMessage<>(new PostbackData(notification, value));
    }

    /**
     * Null when the postback is of another category or not decrypted.
     */
    public static PostbackData getPostbackData(IncomingMessage message, MessageCategory category) {
        // Categories are compared with ==, which is exact for enum constants. For example, a
        // CAMPAIGN message asked for with CAMPAIGN is parsed, while any other category yields
        // null.
        return message.getCategory() == category && message.getData() != null ? new PostbackData(message.getData()) : null;
    }
}
