package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.responder.CalendarResponder;
import com.mivinix.mastermind.model.responder.CallManagementResponder;
import com.mivinix.mastermind.model.responder.CampaignResponder;
import com.mivinix.mastermind.model.responder.CardsUpdateResponder;
import com.mivinix.mastermind.model.responder.CastResponder;
import com.mivinix.mastermind.model.responder.DeviceResponder;
import com.mivinix.mastermind.model.responder.LaunchResponder;
import com.mivinix.mastermind.model.responder.LocationResponder;
import com.mivinix.mastermind.model.responder.MembershipsResponder;
import com.mivinix.mastermind.model.responder.MessagingResponder;
import com.mivinix.mastermind.model.responder.NavigationResponder;
import com.mivinix.mastermind.model.responder.NotificationResponder;
import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.CastSource;
import com.velvino.common.model.api.CastType;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.notification.NotificationHelper;
import com.velvino.common.model.api.request.RequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ResponderRegistry as the queue uses it: every message the server sends the phone reaches the
 * responder meant for it; the cards request, which goes the other way, reaches none of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponderFilterTest extends AppTestSupport {

    @Test
    public void eachServerMessageReachesItsResponder() {
        ReferencedContact contact = new ReferencedContact("Ann", "5125550100", null);
        takes(CalendarResponder.class, RequestHelper.createGetCalendarRequest("t", new Options(10)));
        takes(LocationResponder.class, RequestHelper.createGetLocationRequest("t", new LocationOptions()));
        takes(MessagingResponder.class, RequestHelper.createGetMessagesRequest("t", new Options(5)),
                CommandHelper.createSendMessageMessagingCommand("t", contact, "Hi"));
        takes(DeviceResponder.class, RequestHelper.createGetBatteryDataRequest("t"),
                RequestHelper.createGetNetworkUsageRequest("t", new Options()),
                RequestHelper.createGetAppUsageRequest("t", new Options()),
                CommandHelper.createEnableDoNotDisturbCommand("t"), CommandHelper.createDisableDoNotDisturbCommand("t"),
                CommandHelper.createEnableWifiCommand("t"), CommandHelper.createDisableWifiCommand("t"),
                CommandHelper.createEnableBluetoothCommand("t"), CommandHelper.createDisableBluetoothCommand("t"),
                CommandHelper.createRingDeviceCommand("t"));
        takes(NotificationResponder.class,
                message(MessageType.REQUEST, MessageCategory.NOTIFICATIONS, MessageService.NOTIFICATIONS, MessageMethod.GET),
                message(MessageType.COMMAND, MessageCategory.NOTIFICATIONS, MessageService.NOTIFICATIONS, MessageMethod.CLEAR));
        takes(CastResponder.class, CommandHelper.createStopCastingCommand("t"), CommandHelper.createStartCastingCommand("t",
                new Cast(CastType.VIDEO, CastSource.URL, new String[] {"http://example.com/v"})));
        takes(NavigationResponder.class, CommandHelper.createStartNavigationCommand("t", new Destination("Park")));
        takes(CallManagementResponder.class, CommandHelper.createStartCallTelephonyCommand("t", contact),
                CommandHelper.createAcceptCallTelephonyCommand("t"), CommandHelper.createEndCallTelephonyCommand("t"));
        takes(LaunchResponder.class, CommandHelper.createStartReferencedThingCommand("t", MessageService.APPS,
                new ReferencedThing("com.example.notes", "Notes")));
        takes(CardsUpdateResponder.class, CommandHelper.createUpdateCardsCommand("t"));
        takes(CampaignResponder.class, NotificationHelper.createCampaignNotification("t", null));
        takes(MembershipsResponder.class,
                message(MessageType.NOTIFICATION, MessageCategory.MEMBERSHIPS, MessageService.MEMBERSHIP, MessageMethod.UPDATE));
        takes(ResponderRegistry.UnknownResponder.class, RequestHelper.createGetCardsRequest("t"));
    }

    private static OutgoingMessage<MessageData> message(MessageType type, MessageCategory category, MessageService service,
                                                        MessageMethod method) {
        return new OutgoingMessage<>(new MessageData("t", type, category, service, method));
    }

    private void takes(Class<?> responder, OutgoingMessage<?>... messages) {
        ResponderRegistry registry = ResponderRegistry.getInstance(app);
        for (OutgoingMessage<?> message : messages) {
            IncomingMessage incoming = new IncomingMessage(message.toJSONObject().toString());
            assertEquals(message.getData().getCategory().toString(), responder, registry.getService(incoming).getClass());
        }
    }
}
