/*
 * Wraps a list of notifications as an OK response of category and service NOTIFICATIONS, with the
 * method chosen by the caller. The constructor copies the given list, so later changes to the
 * caller's list don't reach the payload. putPayload writes each notification's JSON object in list
 * order.
 */
package com.velvino.common.model.api.response;

import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Notification;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's notifications under "notifications", answering a GET (all) or GET_LAST (the last
 * one, or none) notifications request.
 */
public class NotificationsResponseData extends MessageData {
    /**
     * Owned copy of the notifications; the constructor only adds to it, so it is never null.
     */
    private final List<Notification> notifications = new ArrayList<>();

    public NotificationsResponseData(String trackingId, MessageMethod method, List<? extends Notification> notifications) {
        super(trackingId, MessageType.RESPONSE, MessageCategory.NOTIFICATIONS, MessageService.NOTIFICATIONS, method);
        this.responseCode = ResponseCode.OK;
        // A null list throws here; an empty list is allowed.
        this.notifications.addAll(notifications);
    }

    @Override
    protected void putPayload(JSONObject json) {
        List<JSONObject> notificationsJson = new ArrayList<>();
        for (Notification notification : notifications) {
            notificationsJson.add(notification.toJSONObject());
        }
        // An empty list still writes "notifications":[], because JsonUtils.put skips only null
        // values and the array is never null.
        JsonUtils.put(json, "notifications", JsonUtils.toArray(notificationsJson));
    }
}
