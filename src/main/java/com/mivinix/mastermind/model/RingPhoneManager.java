/*
 * A single broadcast receiver, registered on the application context, handles ring commands. It
 * starts or stops a loud looping ring that the user can cancel. A start command builds a
 * MediaPlayer from the user's ringtone preference, the default ringtone or a bundled raw file. It
 * turns Bluetooth off if it is on and lifts Do Not Disturb where the API allows. It then posts a
 * runnable that raises the music volume, plays, shows an ongoing notification and starts a 25
 * second timer. Stop undoes all of this using the shared fields player, originalVolume, the
 * Bluetooth flag, mSession and timer.
 */
package com.mivinix.mastermind.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.androidservice.RingPhoneIntentService;
import com.mivinix.mastermind.model.utils.ColorUtils;

public class RingPhoneManager extends BroadcastReceiver {

    /**
     * The sender broadcasts this action with START_RINGING or STOP_RINGING in EXTRA_COMMAND; any
     * other value is ignored.
     */
    public static final String ACTION_RING_PHONE = "ACTION_RING_PHONE";
    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";

    public static final String START_RINGING_COMMAND = "START_RINGING";
    public static final String STOP_RINGING_COMMAND = "STOP_RINGING";

    /**
     * One fixed id, so the cancel in handleActionStop removes exactly the notification the ring
     * runnable posted.
     */
    private static final int NOTIF_ID_RING_PHONE = 888;
    /**
     * Only this stream's volume is saved, raised to maximum and later restored.
     */
    private static final int STREAM = AudioManager.STREAM_MUSIC;
    private static final Object lock = new Object();
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RingPhoneManager INSTANCE = null;
    /**
     * 25 * 1000 = 25000 ms, the countdown after which the ring stops by itself.
     */
    public static final int RING_DURATION_MS = 25 * 1000;
    private static final String TAG = RingPhoneManager.class.getSimpleName();
    /**
     * Resolves to the simple class name plus "_001", that is "RingPhoneManager_001".
     */
    public static final String NOTIFICATION_CHANNEL_ID_RINGPHONE = TAG + "_001";

    private Context context;
    private Handler handler;

    private MediaSessionCompat mSession;
    private MediaPlayer player;
    /**
     * Set only when the start path itself turned the adapter off, so stop re-enables Bluetooth
     * only in that case.
     */
    private boolean wasBluetoothTemporarilyDisabledToLetPhoneRing;

    private CountDownTimer timer;

    //Original volume
    private int originalVolume = Integer.MIN_VALUE;

    /**
     * Get instance
     *
     * @param context application or activity context
     * @return instance
     */
    public static RingPhoneManager getInstance(final Context context) {

        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new RingPhoneManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private constructor
     *
     * @param context application or activity context
     */
    private RingPhoneManager(final Context context) {
        // The application context is kept so the long-lived singleton does not hold an activity;
        // registering here makes the receiver live for as long as the instance.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(this, new IntentFilter(ACTION_RING_PHONE));
    }


    /**
     * Handle a ring phone command broadcast
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null or unknown command only creates the handler and does nothing else.
        String ringPhoneCommand = intent.getStringExtra(EXTRA_COMMAND);
        // One handler for every command, so a stop can remove a ring still waiting to start.
        if (handler == null) {
            // Because registerReceiver is called without a scheduler, onReceive runs on the main
            // thread, so this Handler posts ring runnables to the main looper.
            handler = new Handler();
        }

        if (START_RINGING_COMMAND.equals(ringPhoneCommand)) {
            startActionPlay();
        } else if (STOP_RINGING_COMMAND.equals(ringPhoneCommand)) {
            startActionStop();
        }
    }


    /**
     * Start action play
     */
    private void startActionPlay() {

        // The channel must exist before the runnable posts its notification on Android O and
        // later.
        createNotificationChannel();

        // Actually do this.
        handleActionPlay();
    }


    private void createNotificationChannel() {
        NotificationsManager.getInstance(context).createNotificationChannel(
                NOTIFICATION_CHANNEL_ID_RINGPHONE,
                "Ring Phone",
                "Allows you to cancel the ringing",
                NotificationManager.IMPORTANCE_HIGH

        );
    }

    /**
     * Start action stop
     */
    private void startActionStop() {
        // Actually do this.
        handleActionStop();
    }

    /**
     * Handle action play: prepare the player and post the ringing to the handler.
     */
    private void handleActionPlay() {

        // A second start while the ring is playing is a no-op; a player that was prepared but not
        // started is released and rebuilt.
        try {
            //If already playing, nothing to do
            if (player != null && player.isPlaying()) return;
            //A player prepared for a ring that has not started yet is replaced
            if (player != null) player.release();
        } catch (Exception e) {
            // If isPlaying or release threw, the old reference is dropped rather than reused.
            player = null;
        }

        try {
            //Get the default ringtone uri
            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                    context,
                    RingtoneManager.TYPE_RINGTONE);

            // getActualDefaultRingtoneUri can return null when no ringtone is set; toString then
            // throws, and the catch below leaves player null so the raw fallback is used.
            final String defaultUri = ringtoneUri.toString();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A saved "ringphone_ringtone" URI string overrides the system default ringtone.
            String ringPref = prefs.getString("ringphone_ringtone", defaultUri);
            // MediaPlayer.create returns null when the URI cannot be played, which also leads to
            // the raw fallback.
            player = MediaPlayer.create(context, Uri.parse(ringPref));
        } catch (Exception e) {
            player = null;
        }

        //Fall back to the raw file
        if (player == null) try {
            // Last resort. If this fails too, player stays null, and the runnable still shows the
            // notification and runs the timer without sound.
            player = MediaPlayer.create(context, R.raw.ring);
        } catch (Exception ex) {
        }

        if (player != null) {
            try {
                // This is the player's own gain; the stream volume is raised separately inside the
                // runnable.
                player.setVolume(1.0f, 1.0f);
            } catch (Exception e) {
            }
        }

        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null && btAdapter.isEnabled()) {
                // The flag records that this code disabled the adapter; the ring is then delayed 2
                // s below.
                btAdapter.disable();
                wasBluetoothTemporarilyDisabledToLetPhoneRing = true;
            }
        } catch (Exception e) {
        }

        // setInterruptionFilter exists only from API 23 (M), hence the version check.
        if (canToggleDoNotDisturb()) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                // INTERRUPTION_FILTER_ALL lets every interruption through.
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            } catch (SecurityException se) {
                //Will throw security exception unless the ACCESS_NOTIFICATION_POLICY permission is granted
            }
        }

        Runnable r = new Runnable() {

            @Override
            public void run() {

                try {
                    //Always double check
                    if (player != null && player.isPlaying()) return;
                } catch (Exception e) {
                    //swallow
                    return;
                }

                // A fresh session for each ring; handleActionStop releases it and sets it to null.
                mSession = new MediaSessionCompat(context, "ringing_phone");

                //Need to manually set the volume
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                try {
                    // The level is saved before raising, so stop can put it back. For example, a
                    // level of 7 is saved, the stream is set to its maximum, and stop sets 7
                    // again.
                    originalVolume = audioManager.getStreamVolume(STREAM);
                    audioManager.setStreamVolume(STREAM, audioManager.getStreamMaxVolume(STREAM), AudioManager.FLAG_PLAY_SOUND);
                } catch (Exception e) {
                }

                if (player != null) {
                    // Looping keeps the ring going until stop runs, either by command or when the
                    // timer ends.
                    player.setLooping(true);
                    player.start();
                }

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                Intent intent = new Intent(context, RingPhoneIntentService.class);
                intent.setAction("com.mivinix.mastermind.services.action.STOP");
                // Request code 0 with no flags; the notification's Stop Ringing button starts
                // RingPhoneIntentService with the STOP action.
                PendingIntent intentStop = PendingIntent.getService(
                        context,
                        0,
                        intent,
                        0);

                // Mastermind notification for PHONE
                mBuilder.setContentTitle("Mastermind")
                        .setChannelId(NOTIFICATION_CHANNEL_ID_RINGPHONE)
                        .setContentText("Ringing Phone")
                        .setSmallIcon(R.drawable.notification)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setColor(ColorUtils.getInstance(context).getPrimaryColor())
                        .setOngoing(true)
                        .addAction(R.drawable.ic_media_stop, "Stop Ringing", intentStop);

                // Posting under the same id replaces any earlier ring notification instead of
                // stacking them.
                notificationManager.notify(NOTIF_ID_RING_PHONE, mBuilder.build());

                // The interval is irrelevant because onTick does nothing; onFinish calls
                // handleActionStop after 25000 ms.
                timer = new CountDownTimer(RING_DURATION_MS, 1000 /*ignored*/) {
                    public void onTick(long millisUntilFinished) {
                        return;
                    }

                    public void onFinish() {
                        handleActionStop();
                    }
                };
                timer.start();
            }
        };

        // Wait a little longer before ringing if Bluetooth was just turned off
        if (wasBluetoothTemporarilyDisabledToLetPhoneRing) {
            // The 2000 ms gives the adapter time to switch off. A stop within that window removes
            // the pending runnable, so the ring never starts.
            handler.postDelayed(r, 2000);
        } else {
            handler.post(r);
        }
    }

    public static boolean canToggleDoNotDisturb() {
        // M is API 23, the first level with notification-policy interruption filters.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Handle action stop: stop the player, restore volume and Bluetooth, remove the notification.
     */
    private void handleActionStop() {

        //A ring still waiting for Bluetooth to turn off does not start
        handler.removeCallbacksAndMessages(null);

        try {
            // The player is stopped, reset and released in that order. Any exception still clears
            // the reference, so the next start builds a new player.
            if (player != null) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            player = null;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Skipped when no ring has ever started, because MIN_VALUE means nothing was saved.
        if (originalVolume != Integer.MIN_VALUE) {
            try {
                audioManager.setStreamVolume(STREAM, originalVolume, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
            }
        }

        //Re-enable bluetooth if we turned it off to let the phone ring.
        if (wasBluetoothTemporarilyDisabledToLetPhoneRing) {
            try {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // The flag is cleared only after enable is requested. If the adapter is already
                // on, the flag stays true.
                if (btAdapter != null && !btAdapter.isEnabled()) {
                    btAdapter.enable();
                    wasBluetoothTemporarilyDisabledToLetPhoneRing = false;
                }
            } catch (Exception e) {
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes the ongoing notification even when no ring was started.
        notificationManager.cancel(NOTIF_ID_RING_PHONE);

        if (mSession != null) {
            mSession.release();
            mSession = null;
        }

        //Turn off the timer if must.
        if (timer != null) {
            // When stop comes from the timer's own onFinish, cancelling is harmless. The reference
            // is kept, and the next ring replaces it.
            timer.cancel();
        }
    }
}
