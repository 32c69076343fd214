package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.notification.NotificationHelper;
import com.velvino.common.model.api.request.RequestHelper;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filters that ResponderRegistry registers: every message the library's factories build for
 * the phone is taken by exactly the responder meant for it, and by no other.
 */
public class ResponderFilterTest {

    private static final Map<Class<?>, ResponderFilter[]> FILTERS = new LinkedHashMap<>();

    static {
        FILTERS.put(DeviceResponder.class, new ResponderFilter[] {DeviceResponder.FILTER, DeviceResponder.FILTER2,
                DeviceResponder.FILTER3, DeviceResponder.FILTER4});
        FILTERS.put(CastResponder.class, new ResponderFilter[] {CastResponder.FILTER});
        FILTERS.put(NavigationResponder.class, new ResponderFilter[] {NavigationResponder.FILTER});
        FILTERS.put(CallManagementResponder.class, new ResponderFilter[] {CallManagementResponder.FILTER});
        FILTERS.put(MessagingResponder.class, new ResponderFilter[] {MessagingResponder.FILTER, MessagingResponder.FILTER2});
        FILTERS.put(CalendarResponder.class, new ResponderFilter[] {CalendarResponder.FILTER});
        FILTERS.put(LocationResponder.class, new ResponderFilter[] {LocationResponder.FILTER});
        FILTERS.put(CampaignResponder.class, new ResponderFilter[] {CampaignResponder.FILTER});
        FILTERS.put(CardsUpdateResponder.class, new ResponderFilter[] {CardsUpdateResponder.FILTER});
        FILTERS.put(NotificationResponder.class, new ResponderFilter[] {NotificationResponder.FILTER,
                NotificationResponder.FILTER_2});
        FILTERS.put(LaunchResponder.class, new ResponderFilter[] {LaunchResponder.FILTER});
        FILTERS.put(MembershipsResponder.class, new ResponderFilter[] {MembershipsResponder.FILTER});
    }

    @Test
    public void eachFactoryMessageHasOneResponder() {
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
        takes(NotificationResponder.class, RequestHelper.createGetNotificationsRequest("t"),
                RequestHelper.createGetLastNotificationRequest("t"), CommandHelper.createClearNotificationsCommand("t"));
        takes(CastResponder.class, CommandHelper.createStopCastingCommand("t"), CommandHelper.createStartCastingCommand("t",
                new Cast(CastType.VIDEO, CastSource.URL, new String[] {"http://example.com/v"})));
        takes(NavigationResponder.class, CommandHelper.createStartNavigationCommand("t", new Destination("Park")));
        takes(CallManagementResponder.class, CommandHelper.createStartCallTelephonyCommand("t", contact),
                CommandHelper.createAcceptCallTelephonyCommand("t"), CommandHelper.createEndCallTelephonyCommand("t"));
        takes(LaunchResponder.class, CommandHelper.createStartReferencedThingCommand("t", MessageService.APPS,
                new ReferencedThing("com.example.notes", "Notes")));
        takes(CardsUpdateResponder.class, CommandHelper.createUpdateCardsCommand("t"));
        takes(CampaignResponder.class, NotificationHelper.createCampaignNotification("t", null));
        takes(MembershipsResponder.class, NotificationHelper.createMembershipsNotification("t", null));
        // The cards request goes from the phone to the server: nothing on the phone takes it.
        assertNull(responderOf(RequestHelper.createGetCardsRequest("t")));
    }

    private static void takes(Class<?> responder, OutgoingMessage<?>... messages) {
        for (OutgoingMessage<?> message : messages) {
            assertEquals(message.toString(), responder, responderOf(message));
        }
    }

    /**
     * The one responder whose filters match the message as the registry receives it (null for
     * none); fails when two responders match.
     */
    private static Class<?> responderOf(OutgoingMessage<?> message) {
        IncomingMessage incoming = new IncomingMessage(message.toJSONObject().toString());
        Class<?> found = null;
        for (Map.Entry<Class<?>, ResponderFilter[]> entry : FILTERS.entrySet()) {
            for (ResponderFilter filter : entry.getValue()) {
                if (filter.matches(incoming) && found != entry.getKey()) {
                    assertNull(message + " matches " + found + " and " + entry.getKey(), found);
                    found = entry.getKey();
                }
            }
        }
        return found;
    }
}
