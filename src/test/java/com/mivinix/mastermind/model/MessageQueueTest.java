package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mivinix.mastermind.AppTestSupport;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.UserData;
import com.velvino.common.model.api.event.EventHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest extends AppTestSupport {

    /** Offline, a message goes upstream through FCM, with the sign-in token, and decrypts to the data sent. */
    @Test
    public void offlineAMessageGoesUpstreamThroughFcm() throws Exception {
        signIn();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OutgoingMessage<?> event = EventHelper.createUserDataUpdateEvent("offline", "accounts", new UserData(1L));
        String data = event.getData().toJSONObject().toString();

        MessageQueue.getInstance(app).onOutgoingMessage(event);
        await(() -> !FirebaseMessaging.getSentMessages().isEmpty());

        RemoteMessage upstream = FirebaseMessaging.getSentMessages().get(0);
        assertEquals("test-token", upstream.getData().get("AccessToken"));
        IncomingMessage received = new IncomingMessage(upstream.getData().get("message"));
        assertTrue(received.decryptData(ClientManager.getInstance(app).getUniqueDeviceID()));
        assertEquals(data, received.getData());
    }

    /** Behind a captive portal, messages go through FCM and the browser opens once, not for each one. */
    @Test
    public void behindACaptivePortalTheBrowserOpensOnce() throws Exception {
        signIn();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));

        for (int i = 0; i < 2; i++) {
            MessageQueue.getInstance(app).onOutgoingMessage(
                    EventHelper.createUserDataUpdateEvent("portal", "accounts", new UserData(1L)));
        }
        await(() -> FirebaseMessaging.getSentMessages().size() == 2);

        int browsers = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            browsers += Intent.ACTION_VIEW.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, browsers);
    }
}
