package com.velvino.common.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.command.TelephonyCommandData;
import com.velvino.common.model.api.request.CalendarRequestData;
import com.velvino.common.model.api.request.LocationRequestData;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.response.ResponseHelper;
import com.velvino.common.utils.SecurityUtils;

import org.json.JSONObject;
import org.junit.Test;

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
        assertEquals(MessageCategory.TELEPHONY, data.getCategory());
        assertEquals(MessageMethod.STOP, data.getMethod());
        assertEquals(ResponseCode.BAD_REQUEST, data.getResponseCode());
        assertTrue(data.getMode().isTest());
        assertEquals(ResponseCode.UNAUTHORIZED,
                ResponseHelper.createUnauthorizedRequestResponse(data).getData().getResponseCode());

        IncomingMessage answer = send(response, "device");
        assertTrue(answer.decryptData("device"));
        assertEquals(MessageType.RESPONSE, answer.getType());
        assertEquals(ResponseCode.BAD_REQUEST, new MessageData(answer.getData()).getResponseCode());
        assertNull(command.getData().getResponseCode());
        assertEquals(ResponseCode.OK, ResponseHelper.createGetLocationResponse("T-6",
                new Location(1, 2, 3L, 4, 5, 6)).getData().getResponseCode());
        assertNull(RequestHelper.getMessageData(in, MessageCategory.BATTERY));
    }

    @Test
    public void responseCodesMapHttpStatus() {
        assertEquals(ResponseCode.PRECONDITION_REQUIRED, ResponseCode.getByCode(428));
        assertEquals(ResponseCode.UNKNOWN, ResponseCode.getByCode(418));
    }
}
