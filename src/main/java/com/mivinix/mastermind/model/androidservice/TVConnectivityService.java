/*
 * Runs a TV casting connection as a sticky Android service. Callers send connect, disconnect or
 * stop through the static start helpers, and onStartCommand passes each intent's action to a
 * handler. Connect wakes the screen, shows a notification, registers the service as TvManager's
 * connectivity listener and starts discovery, either at once or after a delay when Wi-Fi is off.
 * onTvConnectivityUpdate then drives the flow: it restarts an empty discovery, connects to the
 * saved default TV when a service is found, and on application connect starts the media web server
 * and sends user, weather and photo-server data to the TV. Disconnect undoes this, and stop also
 * ends the service.
 */
package com.mivinix.mastermind.model.androidservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.PermissionsManager;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.UniqueIdCreator;
import com.mivinix.mastermind.model.datatype.MediaServerData;
import com.mivinix.mastermind.model.datatype.WeatherData;
import com.mivinix.mastermind.model.tv.TvConnectivityListener;
import com.mivinix.mastermind.model.tv.TvService;
import com.mivinix.mastermind.model.utils.ColorUtils;
import com.mivinix.mastermind.model.webserver.MediaServer;
import com.velvino.common.model.api.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TVConnectivityService extends Service implements TvConnectivityListener {
    private static final String TAG = "TVConnectivityService";

    private static final String ACTION_CONNECT = "com.mivinix.mastermind.services.action.CONNECT";
    private static final String ACTION_DISCONNECT = "com.mivinix.mastermind.services.action.DISCONNECT";
    private static final String ACTION_STOP = "com.mivinix.mastermind.services.action.STOP";
    /**
     * One id shared by the "connecting" and "casting" notifications, so posting either one
     * replaces the other and a single cancel removes whichever is shown.
     */
    private static final int NOTIF_ID_CAST_SERVICE = 5555;
    /**
     * Timeout in milliseconds passed to WakeLock.acquire; the system releases the lock after this
     * time if it is still held.
     */
    private static final long WAKELOCK_TIMEOUT = 10000;

    /**
     * Channel created in onCreate; both notifications built here post to it.
     */
    private static final String NOTIFICATION_CHANNEL_ID_TV = TAG + "_001";

    /**
     * Port passed to MediaServer.getInstance on connect and on disconnect alike.
     */
    private static final int WEBSERVER_PORT = 8088;

    /**
     * Created in updateNotification for each successful connection, released before being
     * replaced, and released again in onDestroy.
     */
    private MediaSessionCompat mSession;

    private static final String PARAM_TITLE_PRIMARY = "com.mivinix.mastermind.services.parameter.TITLE_PRIMARY";
    private static final String PARAM_TITLE_SECONDARY = "com.mivinix.mastermind.services.parameter.TITLE_SECONDARY";
    private static final String PARAM_BODY = "com.mivinix.mastermind.services.parameter.BODY";
    private static final String PARAM_TIMESTAMP = "com.mivinix.mastermind.services.parameter.TIMESTAMP";
    private static final String PARAM_SOURCE = "com.mivinix.mastermind.services.parameter.SOURCE";



    private TvManager tvManager;
    private DataManager dataManager;
    private UniqueIdCreator uniqueIdCreator;
    private CastServiceBinder castServiceBinder;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, which for a
     * Service is the main thread; it holds the deferred discovery start so that disconnect can
     * cancel it.
     */
    private final Handler discoveryHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tvManager = TvManager.getInstance(this);
        dataManager = DataManager.getInstance(TVConnectivityService.this);

        castServiceBinder = new CastServiceBinder();

        uniqueIdCreator = UniqueIdCreator.getInstance(this);

        NotificationsManager notificationsManager = NotificationsManager.getInstance(this);
        // onCreate runs before the first onStartCommand, so the channel exists before any
        // notification is posted to it.
        notificationsManager.createNotificationChannel(NOTIFICATION_CHANNEL_ID_TV, "TV Casting","Media Controls to control casting", NotificationManager.IMPORTANCE_HIGH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so TvManager stops calling back into a destroyed service.
        tvManager.unregisterTvConnectivityListener(this);

        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Local binder: clients in the same process get the service instance through
        // CastServiceBinder.getService.
        return castServiceBinder;
    }

    /**
     * Each helper sends one intent through startService, which creates the service first if it is
     * not running; the intent then arrives in onStartCommand.
     */
    public static void startActionConnect(Context context) {
        Intent intent = new Intent(context, TVConnectivityService.class);
        intent.setAction(ACTION_CONNECT);
        context.startService(intent);
    }

    public static void startActionDisconnect(Context context) {
        Intent intent = new Intent(context, TVConnectivityService.class);
        intent.setAction(ACTION_DISCONNECT);
        context.startService(intent);
    }

    public static void startActionStop(Context context) {
        Intent intent = new Intent(context, TVConnectivityService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String actionVerb = intent.getAction();
            // Actions are matched as strings; an action not listed falls through and does nothing.
            switch (actionVerb) {
                case ACTION_CONNECT:
                    handleActionConnect();
                    break;
                case ACTION_DISCONNECT:
                    handleActionDisconnect();
                    break;
                case ACTION_STOP:
                    handleActionStop();
                    break;
            }
        }
    }

    @Override
    public void onTvConnectivityUpdate(int updateMessageId) {
        // Any id not listed is ignored.
        switch (updateMessageId) {
            case TvConnectivityListener.DISCOVERY_STOPPED:

                // Discovery ended without finding anything, so it is started again; the search
                // keeps looping until a TV appears or handleActionDisconnect stops discovery.
                List<TvService> discoveredServices = tvManager.getDiscoveredTvServices();
                if (discoveredServices == null || discoveredServices.isEmpty()) {
                    tvManager.startDiscovery();
                }
                break;

            case TvConnectivityListener.DISCOVERY_FOUND_SERVICE:
                // Runs for every found service; bindTV searches all discovered services for the
                // saved default TV, not only the new one.
                bindTV();
                break;

            case TvConnectivityListener.DISCOVERY_LOST_SERVICE:
                // Disconnects when any service is lost, whether or not it is the connected one.
                tvManager.disconnect();
                break;

            case TvConnectivityListener.APPLICATION_CONNECTED:
            {
                // The server is started first because MediaServerData reads the photo URL and
                // count only from a live server; otherwise the TV would get no images.
                MediaServer server = MediaServer.getInstance(WEBSERVER_PORT, this);
                if (!server.isAlive()) {
                    server.start();
                }
                User user = dataManager.getUser();
                WeatherData weatherData = dataManager.getWeatherData();
                MediaServerData mediaServerData = new MediaServerData(server);
                tvManager.sendConnectMessage(user, mediaServerData, weatherData);
                // After the connect message, the notifications already held are forwarded to the
                // TV.
                NotificationsManager.getInstance(getApplicationContext()).sendAllNotificationsToTVBroadcast();
            }
            break;

            case TvConnectivityListener.APPLICATION_DISCONNECTED:
                // The TV application going away tears everything down and stops the service.
                handleActionStop();
                break;
        }
    }

    /**
     * Keeps the screen awake while connecting. The listener is registered in both branches before
     * discovery starts, so no update is missed. Without Wi-Fi, discovery is deferred by 6000 ms on
     * the service's Handler (main looper); a disconnect or stop removes the deferred start.
     */
    private void handleActionConnect() {
        acquireWakeLock();

        // The return value says whether Wi-Fi was already connected, which decides between
        // immediate and deferred discovery below.
        boolean isAlreadyWifiConnected = tvManager.ensureWifi();

        showNotification();
        if (isAlreadyWifiConnected) {
            tvManager.registerTvConnectivityListener(this);
            tvManager.startDiscovery();
        } else {
            tvManager.registerTvConnectivityListener(this);

            Runnable discoveryTask = new Runnable() {
                @Override
                public void run() {
                    tvManager.startDiscovery();
                }
            };
            discoveryHandler.postDelayed(discoveryTask, 6000);
        }
    }

    /**
     * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
     * on briefly after release. There are two release paths: the 10000 ms acquire timeout and a
     * 30000 ms Timer task. Because the timeout usually fires first, the task normally finds the
     * lock not held; the isHeld check keeps release from throwing on a lock that is no longer
     * held.
     */
    private void acquireWakeLock() {
        final PowerManager mgr = (PowerManager)getApplicationContext().getSystemService(POWER_SERVICE);
        final PowerManager.WakeLock mastermindWakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG + "_WakeLock");

        //release after X seconds
        mastermindWakeLock.acquire(WAKELOCK_TIMEOUT);

        //release after X milliseconds
        final Timer wakelockTimer = new Timer();
        wakelockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    if (mastermindWakeLock.isHeld()) {
                        mastermindWakeLock.release();
                    }
                }catch(Exception e){
                    //probably nothing really
                }
                // One task only: ends the timer's thread.
                wakelockTimer.cancel();
            }
        }, 30000);// 30sec
    }

    /**
     * Order matters: the notification goes first, then removeCallbacksAndMessages(null) drops any
     * pending deferred discovery. The disconnect message is sent while the link is still up, then
     * discovery stops, the connection closes and the web server stops if it is running.
     */
    private void handleActionDisconnect() {
        dismissNotification();
        discoveryHandler.removeCallbacksAndMessages(null);

        tvManager.sendDisconnectMessage();

        tvManager.stopDiscovery();
        tvManager.disconnect();

        MediaServer server = MediaServer.getInstance(WEBSERVER_PORT, this);
        if (server.isAlive()) {
            server.stop();
        }
    }

    private void handleActionStop() {
        handleActionDisconnect();
        // stopSelf comes after teardown; the onDestroy that follows unregisters the listener and
        // releases the media session.
        stopSelf();
    }

    /**
     * Connects to the first discovered service whose name equals the saved default TV, then stops
     * searching the list. If connect returns false, the "connecting" notification stays up. With
     * no default TV saved, the whole service is stopped.
     */
    private void bindTV() {
        String defaultTV = TvManager.getInstance(this).getDefaultTV();
        if (!TextUtils.isEmpty(defaultTV)) {
            List<TvService> discoveredServices = tvManager.getDiscoveredTvServices();
            if (discoveredServices != null) {
                for (TvService tvService : discoveredServices) {
                    if (tvService.getName().equals(defaultTV)) {
                        if (tvManager.connect(tvService)) {
                            updateNotification(tvService);
                        }
                        break;
                    }
                }
            }
        } else {
            handleActionStop();
        }
    }

    /**
     * Has three outcomes: with a default TV and either skip-unlock or the unlock permission, it
     * posts the "connecting" notification; with a default TV but neither, it asks for the unlock
     * permission; with no default TV, it prompts the user to select a TV.
     */
    private void showNotification() {
        if (tvManager.hasDefaultTV()) {
            if (tvManager.isSkipUnlockWhenCasting() || PermissionsManager.getInstance(this).isUnlockGranted()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                builder.setContentTitle("Mastermind is connecting to " + tvManager.getDefaultTV())
                        .setChannelId(NOTIFICATION_CHANNEL_ID_TV)
                        .setContentText("This could be a moment")
                        .setColor(ColorUtils.getInstance(this).getPrimaryColor())
                        .setSmallIcon(R.drawable.notification);

                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIF_ID_CAST_SERVICE, builder.build());
            } else {
                tvManager.showGrantUnlockPermissionNotification();
            }
        } else {
            tvManager.showSelectTVNotification();
        }
    }

    /**
     * Replaces the "connecting" notification with an ongoing "casting" one that names the adapter
     * type and the TV. Its Stop action is a PendingIntent for ACTION_STOP that is delivered to
     * onStartCommand and ends in handleActionStop. Request code 0 with FLAG_UPDATE_CURRENT reuses
     * one PendingIntent across calls.
     */
    private void updateNotification(TvService service) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIF_ID_CAST_SERVICE);

        if (mSession != null) {
            mSession.release();
        }
        mSession = new MediaSessionCompat(this, "casting_session");




        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Stop action
        Intent stopActionIntent = new Intent(TVConnectivityService.this, TVConnectivityService.class);
        stopActionIntent.setAction(ACTION_STOP);
        PendingIntent stopActionPendingIntent = PendingIntent.getService(TVConnectivityService.this, 0, stopActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle("Casting to TV")
               .setChannelId(NOTIFICATION_CHANNEL_ID_TV)
               .setContentText(service.getAdapterType().getName() + " - " + service.getName())
               .setSmallIcon(R.drawable.notification)
               .setColor(ColorUtils.getInstance(this).getPrimaryColor())

               .setOngoing(true)

               // Stop action
               .addAction(R.drawable.ic_media_stop, "Stop Casting", stopActionPendingIntent);

        notificationManager.notify(NOTIF_ID_CAST_SERVICE, builder.build());
    }

    private void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIF_ID_CAST_SERVICE);
    }

    /**
     * Returned from onBind; gives bound clients direct access to this service instance.
     */
    public class CastServiceBinder extends Binder {
        public TVConnectivityService getService() {
            return TVConnectivityService.this;
        }
    }
}
