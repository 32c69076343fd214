package com.mivinix.mastermind.model.responder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.command.NavigationCommandData;

/**
 * Opens a maps app searching for the destination.
 */
public class NavigationResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.NAVIGATION);

    public NavigationResponder(Context context) {
        super(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        NavigationCommandData data = new NavigationCommandData(message.getData());

        if (data.getMethod() != MessageMethod.START) {
            sendNotSupported(data);
            return;
        }

        Destination destination = data.getDestination();
        if (destination == null || TextUtils.isEmpty(destination.getName())) {
            sendBadRequest(data);
            return;
        }

        // The generic geo URI lets any maps app take the search.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(destination.getName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            sendNotFound(data);
            return;
        }

        if (!data.getMode().isTest()) {
            context.startActivity(intent);
        }
        sendNoDataSuccess(data);
    }
}
