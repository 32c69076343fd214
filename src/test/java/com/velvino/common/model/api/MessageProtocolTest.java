package com.velvino.common.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.TelephonyCommandData;
import com.velvino.common.model.api.event.EventHelper;
import com.velvino.common.model.api.event.TelephonyEventData;
import com.velvino.common.model.api.notification.NotificationHelper;
import com.velvino.common.model.api.request.CalendarRequestData;
import com.velvino.common.model.api.request.LocationRequestData;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.response.ResponseHelper;
import com.velvino.common.model.api.client.Client;
import com.velvino.common.model.auth.registration.RegistrationHelper;
import com.velvino.common.utils.SecurityUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageProtocolTest {

    private static IncomingMessage send(OutgoingMessage<?> out, String key) {
        out.encryptData(key);
        return new IncomingMessage(out.toJSONObject().toString());
    }

    @Test
    public void sameKeyGivesBackTheDataAndAnotherKeyFails() throws Exception {
        OutgoingMessage<LocationRequestData> out = RequestHelper.createGetLocationRequest("T-1", new LocationOptions());
        out.encryptData("ABC");
        // As in Tester: mode and bundle are set after encryptData and still reach the wire.
        out.getData().setMode(Mode.TEST);
        out.getData().getBundle().put("count", 10);
        String json = out.toJSONObject().toString();
        assertFalse(new JSONObject(json).getString("data").contains("T-1"));

        IncomingMessage in = new IncomingMessage(json);
        assertTrue(in.isValid());
        assertTrue(in.decryptData("ABC"));
        LocationRequestData data = RequestHelper.getLocationRequestData(in);
        assertEquals(out.getData().toString(), data.toString());
        assertTrue(data.getMode().isTest());
        assertEquals(10, data.getBundle().getAsInt("count", -1));

        IncomingMessage wrongKey = new IncomingMessage(json);
        assertFalse(wrongKey.decryptData("ABD"));
        assertNull(wrongKey.getData());
    }

    @Test
    public void badInputGivesInvalidMessagesAndFailedDecryption() throws Exception {
        for (String json : new String[]{null, "", "not json", "{\"tracking_id\":\"T\",\"type\":\"request\"}"}) {
            IncomingMessage in = new IncomingMessage(json);
            assertFalse(json, in.isValid());
            assertFalse(json, in.decryptData("ABC"));
        }
        IncomingMessage unknownType = new IncomingMessage(
                "{\"tracking_id\":\"T\",\"type\":\"nonsense\",\"category\":\"calendar\",\"data\":\"x\"}");
        assertFalse(unknownType.hasType());
        assertFalse(unknownType.isValid());

        JSONObject envelope = CommandHelper.createRingDeviceCommand("T-2").toJSONObject();
        envelope.put("data", "bm90IGVuY3J5cHRlZCBkYXRhIGF0IGFsbA==");
        assertFalse(new IncomingMessage(envelope.toString()).decryptData("ABC"));

        byte[] key = SecurityUtils.createSecretKeyBytes("ABC");
        String sealed = SecurityUtils.encrypt(key, "{}");
        assertEquals("{}", SecurityUtils.decrypt(key, sealed));
        String tampered = (sealed.charAt(20) == 'A' ? "B" : "A");
        tampered = sealed.substring(0, 20) + tampered + sealed.substring(21);
        assertNull(SecurityUtils.decrypt(key, tampered));
        assertNull(SecurityUtils.decrypt(key, "%%%"));
        assertNull(SecurityUtils.decrypt(key, null));
        assertNull(MessageType.getByName(null));
        assertNull(MessageCategory.getByName("unknown"));
    }

    @Test
    public void factoriesAreReadBackAndToldApart() {
        Options options = new Options(5);
        ReferencedContact contact = new ReferencedContact("MM1", "Alex", "5550000001", null);
        List<Object[]> cases = Arrays.asList(
                expect(RequestHelper.createGetCalendarRequest("T", options), "REQUEST CALENDAR CALENDAR GET"),
                expect(RequestHelper.createGetLocationRequest("T", new LocationOptions()), "REQUEST LOCATION LOCATION GET"),
                expect(RequestHelper.createGetMessagesRequest("T", options), "REQUEST MESSAGING SMS GET"),
                expect(RequestHelper.createGetBatteryDataRequest("T"), "REQUEST BATTERY DEVICE GET"),
                expect(RequestHelper.createGetNetworkUsageRequest("T", options), "REQUEST NETWORK_USAGE DEVICE GET"),
                expect(RequestHelper.createGetAppUsageRequest("T", options), "REQUEST APP_USAGE APPS GET"),
                expect(RequestHelper.createGetNotificationsRequest("T"), "REQUEST NOTIFICATIONS NOTIFICATIONS GET"),
                expect(RequestHelper.createGetLastNotificationRequest("T"), "REQUEST NOTIFICATIONS NOTIFICATIONS GET_LAST"),
                expect(RequestHelper.createGetCardsRequest("T"), "REQUEST CARDS CARDS GET"),
                expect(CommandHelper.createSendMessageMessagingCommand("T", contact, "Hi"), "COMMAND MESSAGING SMS SEND"),
                expect(CommandHelper.createEnableDoNotDisturbCommand("T"), "COMMAND DO_NOT_DISTURB DEVICE ENABLE"),
                expect(CommandHelper.createDisableDoNotDisturbCommand("T"), "COMMAND DO_NOT_DISTURB DEVICE DISABLE"),
                expect(CommandHelper.createEnableWifiCommand("T"), "COMMAND WIFI DEVICE ENABLE"),
                expect(CommandHelper.createDisableWifiCommand("T"), "COMMAND WIFI DEVICE DISABLE"),
                expect(CommandHelper.createEnableBluetoothCommand("T"), "COMMAND BLUETOOTH DEVICE ENABLE"),
                expect(CommandHelper.createDisableBluetoothCommand("T"), "COMMAND BLUETOOTH DEVICE DISABLE"),
                expect(CommandHelper.createRingDeviceCommand("T"), "COMMAND RING DEVICE START"),
                expect(CommandHelper.createStartCastingCommand("T", new Cast(CastType.VIDEO, CastSource.URL,
                        new String[]{"http://v.example/1"})), "COMMAND CASTING CAST START"),
                expect(CommandHelper.createStopCastingCommand("T"), "COMMAND CASTING CAST STOP"),
                expect(CommandHelper.createStartNavigationCommand("T", new Destination("Burger King")),
                        "COMMAND NAVIGATION NAVIGATION START"),
                expect(CommandHelper.createStartCallTelephonyCommand("T", contact), "COMMAND TELEPHONY CALL START"),
                expect(CommandHelper.createAcceptCallTelephonyCommand("T"), "COMMAND TELEPHONY CALL ACCEPT"),
                expect(CommandHelper.createEndCallTelephonyCommand("T"), "COMMAND TELEPHONY CALL STOP"),
                expect(CommandHelper.createStartReferencedThingCommand("T", MessageService.APPS,
                        new ReferencedThing("com.app", "App")), "COMMAND LAUNCH APPS START"),
                expect(CommandHelper.createUpdateCardsCommand("T"), "COMMAND CARDS CARDS UPDATE"),
                expect(CommandHelper.createClearNotificationsCommand("T"), "COMMAND NOTIFICATIONS NOTIFICATIONS CLEAR"),
                expect(NotificationHelper.createCampaignNotification("T", null), "NOTIFICATION CAMPAIGN CAMPAIGN SHOW"),
                expect(NotificationHelper.createMembershipsNotification("T", null), "NOTIFICATION MEMBERSHIPS MEMBERSHIP UPDATE"),
                expect(EventHelper.createReferencedContactsListReplaceEvent("T", Arrays.asList(contact)),
                        "EVENT CONTACTS CONTACTS REPLACE"),
                expect(EventHelper.createReferencedThingsListReplaceEvent("T", MessageService.APPS,
                        Arrays.asList(new ReferencedThing("com.app", "App"))), "EVENT THINGS APPS REPLACE"),
                expect(EventHelper.createReferencedContentAddEvent("T", new ReferencedContent("C1",
                        ReferencedContentType.TEXT, "reading", null, "text", "cnn.com", 1L)), "EVENT CONTENT CONTENT ADD"),
                expect(EventHelper.createTelephonyEvent(new TelephonyEventData("T", MessageMethod.START,
                        new Call(Direction.FROM, contact, 1L))), "EVENT TELEPHONY CALL START"),
                expect(EventHelper.createUserDataUpdateEvent("T", "accounts", new UserData(1L)), "EVENT USER_DATA USER UPDATE"),
                expect(EventHelper.createClientUpdateEvent("T", new Client()), "EVENT CLIENT CLIENT UPDATE"),
                expect(RegistrationHelper.createRegisterMembershipRequest("T", null, MembershipType.SALES_PREVIEW),
                        "REGISTRATION MEMBERSHIPS MEMBERSHIP REGISTER"),
                expect(RegistrationHelper.createRequestMembershipRequest("T", MembershipType.SALES_PREVIEW),
                        "REGISTRATION MEMBERSHIPS MEMBERSHIP REQUEST"),
                expect(RegistrationHelper.createRemoveRegisteredMembershipRequest("T", MembershipType.SALES_PREVIEW),
                        "REGISTRATION MEMBERSHIPS MEMBERSHIP REMOVE"));

        Set<String> seen = new HashSet<>();
        for (Object[] c : cases) {
            IncomingMessage in = send((OutgoingMessage<?>) c[0], "device");
            assertTrue(in.decryptData("device"));
            MessageData data = new MessageData(in.getData());
            String actual = data.getType() + " " + data.getCategory() + " " + data.getService() + " " + data.getMethod();
            assertEquals(c[1], actual);
            assertEquals(data.getType() + " " + data.getCategory(), in.getType() + " " + in.getCategory());
            assertTrue(actual, seen.add(actual));
        }
    }

    private static Object[] expect(OutgoingMessage<?> message, String typeCategoryServiceMethod) {
        return new Object[]{message, typeCategoryServiceMethod};
    }

    @Test
    public void requestPayloadsReachTheResponders() {
        Options options = new Options(Direction.BOTH, 10);
        options.setStartTime(1000L);
        IncomingMessage in = send(RequestHelper.createGetCalendarRequest("T-3", options), "device");
        assertTrue(in.decryptData("device"));
        Options read = RequestHelper.getCalendarRequestData(in).getOptions();
        assertEquals(10, read.getLimit());
        assertTrue(read.hasStartTime());
        assertEquals(1000L, read.getStartTime());
        assertFalse(read.hasEndTime());
        assertFalse(read.hasAllDayFlag());
        assertFalse(new CalendarRequestData("{}").getOptions().hasLimit());

        in = send(CommandHelper.createStartCallTelephonyCommand("T-4",
                new ReferencedContact("Alex", "5550000001", null)), "device");
        assertTrue(in.decryptData("device"));
        TelephonyCommandData call = CommandHelper.getTelephonyCommandData(in);
        assertEquals("5550000001", call.getContact().getPhoneNumber());
        assertFalse(call.getMode().isTest());
        assertFalse(CommandHelper.getTelephonyCommandData(
                send(CommandHelper.createAcceptCallTelephonyCommand("T-5"), "k")).hasContact());
    }

    @Test
    public void responsesAnswerTheRequest() {
        OutgoingMessage<TelephonyCommandData> command = CommandHelper.createEndCallTelephonyCommand("T-6");
        command.getData().setMode(Mode.TEST);
        IncomingMessage in = send(command, "device");
        assertTrue(in.decryptData("device"));

        OutgoingMessage<MessageData> response = ResponseHelper.createBadRequestResponse(new MessageData(in.getData()));
        MessageData data = response.getData();
        assertEquals("T-6", data.getTrackingId());
        assertEquals(MessageType.RESPONSE, data.getType());
        assertEquals(MessageCategory.TELEPHONY, data.getCategory());
        assertEquals(MessageMethod.STOP, data.getMethod());
        assertEquals(ResponseCode.BAD_REQUEST, data.getResponseCode());
        assertTrue(data.getMode().isTest());
        assertEquals(ResponseCode.UNAUTHORIZED,
                ResponseHelper.createUnauthorizedRequestResponse(data).getData().getResponseCode());

        IncomingMessage answer = send(response, "device");
        assertTrue(answer.decryptData("device"));
        assertEquals(ResponseCode.BAD_REQUEST, new MessageData(answer.getData()).getResponseCode());
        assertNull(command.getData().getResponseCode());
        assertEquals(ResponseCode.OK, ResponseHelper.createGetLocationResponse("T-6",
                new Location(1, 2, 3L, 4, 5, 6)).getData().getResponseCode());
        assertNull(RequestHelper.getMessageData(in, MessageCategory.BATTERY));
    }

    @Test
    public void responseCodesMapHttpStatus() {
        assertEquals(ResponseCode.OK, ResponseCode.getByCode(200));
        assertEquals(ResponseCode.UNAUTHORIZED, ResponseCode.getByCode(401));
        assertEquals(ResponseCode.FORBIDDEN, ResponseCode.getByCode(403));
        assertEquals(ResponseCode.METHOD_NOT_ALLOWED, ResponseCode.getByCode(405));
        assertEquals(ResponseCode.UPGRADE_REQUIRED, ResponseCode.getByCode(426));
        assertEquals(ResponseCode.PRECONDITION_REQUIRED, ResponseCode.getByCode(428));
        assertEquals(ResponseCode.NOT_IMPLEMENTED, ResponseCode.getByCode(501));
        assertEquals(ResponseCode.UNKNOWN, ResponseCode.getByCode(418));
        assertEquals(ResponseCode.UNKNOWN, ResponseCode.getByCode(-1));
    }

    @Test
    public void bundleAndDataDefaults() {
        MessageData data = new MessageData("{\"bundle\":{\"n\":\"7\",\"s\":\"seven\"}}");
        assertEquals(7, data.getBundle().getAsInt("n", -1));
        assertEquals(-1, data.getBundle().getAsInt("s", -1));
        assertEquals(-1, data.getBundle().getAsInt("missing", -1));
        assertNull(data.getBundle().getAsString("missing"));
        assertEquals("seven", data.getBundle().getAsString("s"));

        MessageData garbage = new MessageData("garbage");
        assertNull(garbage.getTrackingId());
        assertNull(garbage.getService());
        assertNull(garbage.getResponseCode());
        assertFalse(garbage.getMode().isTest());
    }
}
