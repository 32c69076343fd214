package com.mivinix.mastermind.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.mivinix.mastermind.model.androidservice.UserNotificationsService;

public class NotificationsManager {

    /**
     * Intent extra key for the tracking id sent with the send-to-server actions.
     */
    public static final String TRACKING_ID = "TRACKING_ID";

    // Custom actions we allow the notification service to receive.
    public static final String ACTION_CLEAR_ALL_NOTIFICATIONS = "ACTION_CLEAR_ALL_NOTIFICATIONS";
    /**
     * These values travel as intent actions, so the sender and UserNotificationsService must use
     * the same strings.
     */
    public static final String ACTION_SENT_ALL_NOTIFICATIONS_TO_TV = "ACTION_SENT_ALL_NOTIFICATIONS_TO_TV";
    private static final String TAG = "NotificationsManager";
    public static final String ACTION_SEND_ALL_NOTIFICATIONS_TO_SERVER = "ACTION_SEND_ALL_NOTIFICATIONS_TO_SERVER";
    public static final String ACTION_SEND_LAST_NOTIFICATION_TO_SERVER = "ACTION_SEND_LAST_NOTIFICATION_TO_SERVER";

    // Lock to track creating singleton instance
    private static final Object lock = new Object();

    // Singleton instance
    private static NotificationsManager INSTANCE = null;

    private final Context context;

    public static NotificationsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (lock) {
                // Second check inside the lock so two threads passing the first check together
                // create only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new NotificationsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    private NotificationsManager(Context context) {
        // Application context, so the singleton never holds the caller's activity or service.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates a notification channel that is required when targeting Android Oreo+
     * @param id The id for this channel.
     * @param name The name for the new channel.
     * @param description The description of the channel.
     * @param importance The importance of the channel.
     */
    public void createNotificationChannel(String id, String name, String description, int importance) {
        // Channels exist only from Oreo on; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Reusing an existing id creates no duplicate; Android updates name and description
            // but keeps the existing importance.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Starts the UserNotificationsService requesting that it removes all the
     * notifications we are tracking
     */
    public void setClearAllNotificationsBroadcast () {
        Intent intent = new Intent(context, UserNotificationsService.class);
        intent.setAction(ACTION_CLEAR_ALL_NOTIFICATIONS);
        // Each of these only hands an intent to the service; the work happens there, after this
        // method returns.
        context.startService(intent);
    }

    /**
     * Starts the UserNotificationsService requesting that all the
     * notifications are sent to the TV
     */
    public void sendAllNotificationsToTVBroadcast() {
        Intent intent = new Intent(context, UserNotificationsService.class);
        intent.setAction(ACTION_SENT_ALL_NOTIFICATIONS_TO_TV);
        context.startService(intent);
    }


    /**
     * Starts the UserNotificationsService requesting that it sends all the
     * notifications we are tracking to the server
     */
    public void sendAllNotificationsToServer(String trackingId) {
        Intent intent = new Intent(context, UserNotificationsService.class);
        intent.setAction(ACTION_SEND_ALL_NOTIFICATIONS_TO_SERVER);
        intent.putExtra(TRACKING_ID, trackingId);
        context.startService(intent);
    }

    /**
     * Starts the UserNotificationsService requesting that it sends the
     * last notification to the server
     */
    public void sendLastNotificationToServer(String trackingId) {
        Intent intent = new Intent(context, UserNotificationsService.class);
        intent.setAction(ACTION_SEND_LAST_NOTIFICATION_TO_SERVER);
        intent.putExtra(TRACKING_ID, trackingId);
        context.startService(intent);
    }

    /**
     * Plays the systems default notification sound
     */
    public void playNotificationSound () {
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, ringtone);
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // Synchronous prepare, so the calling thread waits until the player is ready.
            player.prepare();
            // The player releases itself when playback ends, so no reference to it is kept.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.start();
        } catch (Exception e) {
            // A failure to set up or start playback is only logged and the player released; no
            // sound plays and the caller is not told.
            e.printStackTrace();
            player.release();
        }
    }
}
