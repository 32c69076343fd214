package com.mivinix.mastermind.model.responder;

import android.content.Context;
import android.text.TextUtils;

import com.mivinix.mastermind.model.AppManager;
import com.mivinix.mastermind.model.ResponderFilter;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.ReferencedThingCommandData;

/**
 * Starts the app that the command references by its package name.
 */
public class LaunchResponder extends BaseResponder {
    public static ResponderFilter FILTER = ResponderFilter.createFilter(MessageType.COMMAND, MessageCategory.LAUNCH);

    public LaunchResponder(Context context) {
        super(context);
    }

    @Override
    public void onIncomingMessage(IncomingMessage message) {
        ReferencedThingCommandData data = CommandHelper.getReferencedThingCommandData(message);

        if (data.getMethod() != MessageMethod.START) {
            sendNotSupported(data);
            return;
        }

        ReferencedThing thing = data.getThing();
        if (thing == null || TextUtils.isEmpty(thing.getId())) {
            sendBadRequest(data);
            return;
        }

        String packageName = thing.getId();
        // In test mode the app is only checked to be launchable, not started.
        boolean launched;
        if (data.getMode().isTest()) {
            launched = context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } else {
            launched = AppManager.getInstance(context).launchApp(packageName);
        }

        if (launched) {
            sendNoDataSuccess(data);
        } else {
            sendNotFound(data);
        }
    }
}
