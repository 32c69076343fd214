/*
 * Checks that one AnalyticsManager.trackEvent call reaches all three analytics paths. Both library
 * fakes record their data synchronously and are read at once. The post to the local server is
 * asynchronous, so the test waits for the first request and checks its path and JSON body.
 */
package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.server.MastermindServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest extends AppTestSupport {

    /** One event reaches Google Analytics, Firebase Analytics and the ELK server. */
    @Test
    public void anEventReachesEveryBackend() throws Exception {
        // Each hit is checked at index 0, so this must be the only event tracked in the test.
        AnalyticsManager.getInstance(app).trackEvent("menu", "tap", "help");

        // The hit's keys are asserted to carry the hit type and the event's category, action and
        // label.
        Map<String, String> hit = Tracker.getSentHits().get(0);
        assertEquals("event", hit.get("&t"));
        assertEquals("menu", hit.get("&ec"));
        assertEquals("tap", hit.get("&ea"));
        assertEquals("help", hit.get("&el"));
        // The Firebase event name is the three parts joined with underscores.
        assertEquals("menu_tap_help", FirebaseAnalytics.getLoggedEvents().get(0).first);

        // await doesn't fail on timeout; if nothing came, get(0) below throws instead.
        await(() -> !server.getRequests().isEmpty());
        // The first request is taken, so this relies on no other request reaching the server
        // first.
        MastermindServer.Request elk = server.getRequests().get(0);
        assertEquals("/analytics", elk.path);
        // The body is read as plain JSON with no decryption, unlike the messages awaitMessages
        // reads.
        JSONObject event = new JSONObject(elk.body);
        assertEquals("menu", event.getString("category"));
        assertEquals("tap", event.getString("action"));
        assertEquals("help", event.getString("label"));
    }
}
