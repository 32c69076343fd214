package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.ClientManager;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.ElementType;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.notification.NotificationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageListenerServiceTest extends AppTestSupport {

    @Test
    public void aServerMessageReachesItsResponderOnlyWhenSignedIn() throws Exception {
        FirebaseMessageListenerService service = Robolectric.buildService(FirebaseMessageListenerService.class)
                .create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(campaign("Dropped"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        signIn();
        service.onMessageReceived(campaign("Delivered"));
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Delivered", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** A campaign notification as FCM delivers it: the message's fields as data, its data encrypted. */
    private RemoteMessage campaign(String title) throws Exception {
        Element element = new Element("E-" + title, "c-fcm", ElementType.GENERIC);
        element.setTitle(title);
        OutgoingMessage message = NotificationHelper.createCampaignNotification("c-fcm", element);
        message.encryptData(ClientManager.getInstance(app).getUniqueDeviceID());
        JSONObject json = message.toJSONObject();
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server");
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.addData(key, json.getString(key));
        }
        return builder.build();
    }
}
