package com.mivinix.mastermind.model.responder;

import android.content.Context;

import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.response.ResponseHelper;

/**
 * Hands the notification requests and the clear command to UserNotificationsService through
 * NotificationsManager. The service answers the requests itself, under their tracking id.
 */
public class NotificationResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.REQUEST, MessageCategory.NOTIFICATIONS);
    public static ResponderFilter FILTER_2 = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.NOTIFICATIONS);

    private final PermissionsManager permissionsManager;

    public NotificationResponder(Context context) {
        super(context);

        permissionsManager = PermissionsManager.getInstance(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        MessageData data = new MessageData(message.getData());
        MessageMethod method = data.getMethod();

        // The notifications are only known to the service once the user has given notification
        // access.
        if (!permissionsManager.isGranted(PermissionsManager.NOTIFICATIONS_PERMISSION)) {
            sendOutgoingMessage(ResponseHelper.createUnauthorizedRequestResponse(data));
            return;
        }

        NotificationsManager notificationsManager = NotificationsManager.getInstance(context);
        if (message.getType() == MessageType.REQUEST && method == MessageMethod.GET) {
            notificationsManager.sendAllNotificationsToServer(data.getTrackingId());
        } else if (message.getType() == MessageType.REQUEST && method == MessageMethod.GET_LAST) {
            notificationsManager.sendLastNotificationToServer(data.getTrackingId());
        } else if (message.getType() == MessageType.COMMAND && method == MessageMethod.CLEAR) {
            if (!data.getMode().isTest()) {
                notificationsManager.setClearAllNotificationsBroadcast();
            }
            sendNoDataSuccess(data);
        } else {
            sendNotSupported(data);
        }
    }
}
