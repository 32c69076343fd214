package com.mivinix.mastermind.model.responder;

import android.content.Context;

import com.mivinix.mastermind.model.MembershipsManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.notification.MembershipsNotificationData;
import com.velvino.common.model.api.notification.NotificationHelper;

/**
 * Stores the memberships the server pushes. Like other notifications it gets no reply.
 */
public class MembershipsResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.NOTIFICATION, MessageCategory.MEMBERSHIPS);

    public MembershipsResponder(Context context) {
        super(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        MembershipsNotificationData data = NotificationHelper.getMembershipsNotificationData(message);

        // setMemberships ignores missing or invalid memberships.
        if (!data.getMode().isTest()) {
            MembershipsManager.getInstance(context).setMemberships(data.getMemberships());
        }
    }
}
