package com.velvino.common.model.api.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TesterTest {

    /**
     * The console program sends the user-data event and prints it received and decoded with the same data.
     */
    @Test
    public void mainPrintsUserDataEventSentAndReceived() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buffer, true));
        try {
            Tester.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();

        Matcher sent = Pattern.compile("outgoingRequest=OutgoingMessage\\{.*?data=(UserDataEventData\\{.*\\})\\}\\n").matcher(printed);
        Matcher received = Pattern.compile("incomingRequestData=(UserDataEventData\\{.*\\})\\n").matcher(printed);
        assertTrue(printed, sent.find());
        assertTrue(printed, received.find());
        assertEquals(sent.group(1), received.group(1));
        assertTrue(received.group(1).contains("\"label\":\"accounts\""));
        assertTrue(received.group(1).contains("\"1.value\":\"user@studio.example\""));
        assertTrue(received.group(1).contains("\"mode\":\"test\""));
        assertTrue(printed.contains("incomingRequest=IncomingMessage{tracking_id=TEST0000001, type=EVENT, category=USER_DATA"));
    }
}
