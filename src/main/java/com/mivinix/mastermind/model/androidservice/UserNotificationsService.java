package com.mivinix.mastermind.model.androidservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.db.NotificationDataDB;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.response.ResponseHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app's notification listener. Notifications posted by other apps are kept in
 * NotificationDataDB and shown on the TV; removed ones are deleted and cleared on the TV. An
 * incoming call's notification gives DataManager the intents that answer and hang up the call.
 * Also handles the actions that NotificationsManager starts it with.
 */
public class UserNotificationsService extends NotificationListenerService {
    private static final String TAG = "UserNotificationsService";

    private boolean isListenerConnected;

    /**
     * A null intent and any action not listed here are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case NotificationsManager.ACTION_CLEAR_ALL_NOTIFICATIONS:
                    clearAllNotifications();
                    break;
                case NotificationsManager.ACTION_SENT_ALL_NOTIFICATIONS_TO_TV:
                    sendAllNotificationsToTv();
                    break;
                case NotificationsManager.ACTION_SEND_ALL_NOTIFICATIONS_TO_SERVER:
                    sendNotificationsToServer(intent.getStringExtra(NotificationsManager.TRACKING_ID), false);
                    break;
                case NotificationsManager.ACTION_SEND_LAST_NOTIFICATION_TO_SERVER:
                    sendNotificationsToServer(intent.getStringExtra(NotificationsManager.TRACKING_ID), true);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isListenerConnected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        isListenerConnected = false;
    }

    /**
     * This app's own notifications are not tracked. A notification posted again under the same key
     * replaces the stored one.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (getPackageName().equals(sbn.getPackageName())) {
            return;
        }

        Notification notification = sbn.getNotification();
        if (Notification.CATEGORY_CALL.equals(notification.category)) {
            setCallIntents(notification);
        }

        NotificationData data = createNotificationData(sbn);
        NotificationDataDB.getInstance(this).insertOrUpdateNotificationData(data.getId(), data);
        TvManager.getInstance(this).sendNotificationMessage(data);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (getPackageName().equals(sbn.getPackageName())) {
            return;
        }

        if (Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
            DataManager dataManager = DataManager.getInstance(this);
            dataManager.setAnswerCallIntent(null);
            dataManager.setHangupOrDismissIntent(null);
        }

        NotificationDataDB.getInstance(this).deleteNotificationData(sbn.getKey());
        TvManager.getInstance(this).sendClearNotificationMessage(sbn.getKey());
    }

    /**
     * The call's actions are told apart by their titles ("Answer", "Decline", "Hang up", ...); an
     * action that is missing leaves its intent null.
     */
    private void setCallIntents(Notification notification) {
        PendingIntent answerCallIntent = null;
        PendingIntent hangupOrDismissIntent = null;
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                String title = (action.title == null) ? "" : action.title.toString().toLowerCase(Locale.US);
                if (title.contains("answer") || title.contains("accept")) {
                    answerCallIntent = action.actionIntent;
                } else if (title.contains("decline") || title.contains("reject") || title.contains("hang")
                        || title.contains("dismiss")) {
                    hangupOrDismissIntent = action.actionIntent;
                }
            }
        }

        DataManager dataManager = DataManager.getInstance(this);
        dataManager.setAnswerCallIntent(answerCallIntent);
        dataManager.setHangupOrDismissIntent(hangupOrDismissIntent);
    }

    /**
     * The id is the notification's key, the details its big text and the actions their titles.
     */
    private NotificationData createNotificationData(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        String[] actions = new String[(notification.actions == null) ? 0 : notification.actions.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = asString(notification.actions[i].title);
        }

        return new NotificationData(
                sbn.getKey(),
                asString(extras.getCharSequence(Notification.EXTRA_TITLE)),
                asString(extras.getCharSequence(Notification.EXTRA_TEXT)),
                asString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT)),
                actions,
                sbn.getPackageName(),
                sbn.getPostTime(),
                sbn.isOngoing(),
                notification.color,
                sbn.getId());
    }

    private static String asString(CharSequence text) {
        return (text == null) ? null : text.toString();
    }

    /**
     * Clears the notifications on the phone (only while the listener is connected), in the
     * database and on the TV.
     */
    private void clearAllNotifications() {
        if (isListenerConnected) {
            cancelAllNotifications();
        }
        NotificationDataDB.getInstance(this).deleteAllNotificationData();
        TvManager.getInstance(this).sendClearAllNotificationsMessage();
    }

    private void sendAllNotificationsToTv() {
        TvManager tvManager = TvManager.getInstance(this);
        for (NotificationData data : getNotificationsOldestFirst()) {
            tvManager.sendNotificationMessage(data);
        }
    }

    /**
     * Answers the server's request with this tracking id: all the stored notifications, or only the
     * last one posted.
     */
    private void sendNotificationsToServer(String trackingId, boolean lastOnly) {
        List<NotificationData> notifications = getNotificationsOldestFirst();
        OutgoingMessage message;
        if (lastOnly) {
            NotificationData last = notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
            message = ResponseHelper.createGetLastNotificationResponse(trackingId, last);
        } else {
            message = ResponseHelper.createGetNotificationsResponse(trackingId, notifications);
        }
        MessageQueue.getInstance(this).onOutgoingMessage(message);
    }

    private List<NotificationData> getNotificationsOldestFirst() {
        List<NotificationData> notifications = NotificationDataDB.getInstance(this).getAllNotifications();
        Collections.sort(notifications, new NotificationData.NotificationDataComparator());
        return notifications;
    }
}
