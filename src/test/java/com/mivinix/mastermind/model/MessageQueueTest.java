package com.mivinix.mastermind.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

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
}
