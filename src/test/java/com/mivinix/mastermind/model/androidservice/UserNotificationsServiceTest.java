/*
 * Tests UserNotificationsService as a notification listener. Notifications posted by other apps
 * are stored in NotificationDataDB and forwarded to a connected TV, and the stored set is sent to
 * the server on request. The posted helper builds StatusBarNotification objects as the system
 * would deliver them. This lets each test call onNotificationPosted directly on a service built
 * through Robolectric.
 */
package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.db.NotificationDataDB;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.ResponseCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserNotificationsServiceTest extends AppTestSupport {

    private StatusBarNotification posted(String packageName, int id, String title) {
        // Only the title and text are set, and the text is fixed, so tests tell notifications
        // apart by package, id and title.
        Notification notification = new Notification.Builder(app, "chat")
                .setContentTitle(title)
                .setContentText("See you at 8")
                .build();
        // The package fills both the package and the op package. There is no tag, the uid and user
        // are the test process's own, and the post time is now. getKey is derived from these
        // fields, so tests use it to find what the service stored.
        return new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** Another app's notification is stored and shown on the connected (Samsung) TV; the app's own are not. */
    @Test
    public void notificationOfAnotherAppIsStoredAndReachesTheTv() throws Exception {
        // The Samsung TV registered with Search is the only one discovery can find, so it is the
        // service the test connects to.
        Service tv = new Service("tv-2", "Bedroom");
        Search.addTv(tv);
        TvManager tvManager = TvManager.getInstance(app);
        tvManager.startDiscovery();
        idleMain();
        tvManager.connect(tvManager.getDiscoveredTvServices().get(0));
        idleMain();

        UserNotificationsService service = Robolectric.buildService(UserNotificationsService.class).create().get();
        // A notification from the app's own package, which the service must skip, as the null
        // lookup below checks.
        StatusBarNotification own = posted(app.getPackageName(), 2, "Ringing Phone");
        service.onNotificationPosted(own);
        StatusBarNotification chat = posted("com.example.chat", 1, "Dinner?");
        service.onNotificationPosted(chat);

        assertNull(NotificationDataDB.getInstance(app).getNotificationData(own.getKey()));
        NotificationData stored = NotificationDataDB.getInstance(app).getNotificationData(chat.getKey());
        assertNotNull(stored);
        assertEquals("com.example.chat", stored.getSource());
        List<String> messages = tv.getMessages();
        // Exactly one TV message shows that the app's own notification was not forwarded either.
        assertEquals(1, messages.size());
        JSONObject message = new JSONObject(messages.get(0));
        assertEquals("notification", message.getJSONObject("message").getString("type"));
        // The TV message uses the notification's key as its id and the notification text as its
        // body.
        assertEquals(chat.getKey(), message.getJSONObject("notification").getString("id"));
        assertEquals("See you at 8", message.getJSONObject("notification").getString("body"));
    }

    /** "Send all to the server": the stored notifications answer the server's request under its tracking id. */
    @Test
    public void sendAllToServerAnswersTheTrackingId() throws Exception {
        signIn();
        UserNotificationsService service = Robolectric.buildService(UserNotificationsService.class).create().get();
        StatusBarNotification chat = posted("com.example.chat", 1, "Dinner?");
        service.onNotificationPosted(chat);

        // The request does not answer on its own here: it starts UserNotificationsService, and the
        // next line runs that start from the recorded intent.
        NotificationsManager.getInstance(app).sendAllNotificationsToServer("notif-42");
        Robolectric.buildService(UserNotificationsService.class, lastStartedService()).create().startCommand(0, 1);

        // The answer is matched by the tracking id that the request carried, notif-42.
        IncomingMessage reply = awaitReply("notif-42");
        assertEquals(MessageType.RESPONSE, reply.getType());
        assertEquals(MessageCategory.NOTIFICATIONS, reply.getCategory());
        // The response code sits inside the data payload and is read through MessageData.
        assertEquals(ResponseCode.OK, new MessageData(reply.getData()).getResponseCode());
        JSONArray notifications = new JSONObject(reply.getData()).getJSONArray("notifications");
        assertEquals(1, notifications.length());
        assertEquals(chat.getKey(), notifications.getJSONObject(0).getString("id"));
        assertEquals("Dinner?", notifications.getJSONObject(0).getString("title"));
    }
}
