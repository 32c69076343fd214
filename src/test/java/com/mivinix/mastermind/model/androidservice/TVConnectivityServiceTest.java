/*
 * Exercises TVConnectivityService and TvManager against Cast TVs that the test registers itself,
 * checking the JSON messages the phone sends to a connected TV. connectToDefaultTv sets up the
 * shared preconditions: a discoverable TV saved as the default, a user, the weather and a Wi-Fi
 * address. It then starts the service with its connect action, which must leave the media server
 * on port 8088 running. Later tests build on that connected state. Server commands go through
 * send, and the service start they cause is run by building the service from lastStartedService.
 * Each TV's message list is read with the newest message last.
 */
package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.cast.CastDevice;
import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.TvManager;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.datatype.TvMessageType;
import com.mivinix.mastermind.model.db.NotificationDataDB;
import com.mivinix.mastermind.model.tv.ChromecastAdapter;
import com.mivinix.mastermind.model.tv.TvConnectivityListener;
import com.mivinix.mastermind.model.tv.TvConnectivityManager;
import com.mivinix.mastermind.model.tv.TvService;
import com.mivinix.mastermind.model.webserver.MediaServer;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.User;
import com.velvino.common.model.api.command.CommandHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TVConnectivityServiceTest extends AppTestSupport {

    /**
     * A Cast TV on the stand-in network saved as the default TV, a signed-up user, the weather
     * that Awareness reports; then the connect action, as TVConnectivityService.startActionConnect
     * sends it. Returns the TV.
     */
    private CastDevice connectToDefaultTv() throws Exception {
        // The default is saved by the TV's name, so this name and the string given to setDefaultTV
        // have to match for the connect action to pick this TV.
        CastDevice tv = new CastDevice("tv-1", "Living Room");
        MediaRouter.addTv(tv);
        TvManager.getInstance(app).setDefaultTV("Living Room");
        // The connect message's firstName and lastName come from this user, as the first test
        // checks.
        DataManager.getInstance(app).setUser(new User(new JSONObject("{\"first_name\":\"Ada\",\"last_name\":\"Byron\"}")));
        Awareness.setWeather(new Weather() {
            @Override
            public float getTemperature(int temperatureUnit) {
                // A different value per unit lets the test tell which unit fed tempC and which fed
                // tempF. The expected strings "21" and "70" show the fraction is dropped rather
                // than rounded, since 70.7 would round to 71.
                return temperatureUnit == CELSIUS ? 21.5f : 70.7f;
            }

            @Override
            public int[] getConditions() {
                return new int[]{CONDITION_RAINY};
            }
        });
        // The phone on Wi-Fi at this machine's loopback address, where the TV reaches the media server.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // create must run before startCommand, in the order the system would use. The action
        // string is the one the connect path listens for.
        Robolectric.buildService(TVConnectivityService.class,
                new Intent(app, TVConnectivityService.class).setAction("com.mivinix.mastermind.services.action.CONNECT"))
                .create().startCommand(0, 1);
        idleMain();
        // The media server is read back through getInstance on port 8088 and must be running once
        // the connect has been handled.
        assertTrue(MediaServer.getInstance(8088, app).isAlive());
        return tv;
    }

    @Test
    public void connectFindsTheDefaultTvAndSendsItUserMediaAndWeather() throws Exception {
        // The phone's photo library, read through MediaStore: one photo, in the camera folder
        // (MediaStore's bucket id is the hash of the folder's lower-cased path).
        final File photo = new File(app.getCacheDir(), "beach.jpg");
        // A real 960 by 720 JPEG gives the media server actual pixels to scale later. GraphicsMode
        // NATIVE lets Bitmap compress and decode for real.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final String cameraBucket = String.valueOf(
                (Environment.getExternalStorageDirectory() + "/DCIM/Camera").toLowerCase().hashCode());
        // Queries under the media authority return one row, the photo, only when the first
        // selection argument is the camera bucket id. Any other query, or one without arguments,
        // gets an empty cursor with the same columns.
        ShadowContentResolver.registerProviderInternal("media", new QueryProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "width", "height", "title", "mime_type"});
                if (args != null && args[0].equals(cameraBucket)) {
                    cursor.addRow(new Object[]{1, photo.getPath(), 960, 720, "Beach", "image/jpeg"});
                }
                return cursor;
            }
        });
        // Without this grant the photos are left out, as the next test shows with an imageCount of
        // 0.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The connect message is expected to be the first message the TV received.
        List<String> messages = connectToDefaultTv().getMessages();

        assertFalse(messages.isEmpty());
        JSONObject connect = new JSONObject(messages.get(0));
        assertEquals("connect", connect.getJSONObject("message").getString("type"));
        assertEquals("Ada", connect.getJSONObject("user").getString("firstName"));
        assertEquals("Byron", connect.getJSONObject("user").getString("lastName"));
        JSONObject media = connect.getJSONObject("media");
        assertEquals(1, media.getInt("imageCount"));
        assertEquals(MediaServer.getInstance(8088, app).getPhotosUrl(), media.getString("imageUrl"));
        // The TV fetches the photo scaled to the height it asks for.
        try (InputStream in = new URL(media.getString("imageUrl") + "?i=1&h=360").openStream()) {
            Bitmap fetched = BitmapFactory.decodeStream(in);
            assertEquals(480, fetched.getWidth());
            assertEquals(360, fetched.getHeight());
        }
        JSONObject weather = connect.getJSONObject("weather");
        assertEquals("21", weather.getString("tempC"));
        assertEquals("70", weather.getString("tempF"));
        // "Rainy" comes from the single CONDITION_RAINY condition that the weather reports.
        assertEquals("Rainy", weather.getString("description"));
    }

    /** The photos are optional: without their permission the TV still gets the connect message. */
    @Test
    public void connectWithoutThePhotosPermissionStillSendsTheConnectMessage() throws Exception {
        List<String> messages = connectToDefaultTv().getMessages();

        assertFalse(messages.isEmpty());
        JSONObject connect = new JSONObject(messages.get(0));
        assertEquals("connect", connect.getJSONObject("message").getString("type"));
        // The connect message still carries a media object, with a count of zero rather than no
        // entry.
        assertEquals(0, connect.getJSONObject("media").getInt("imageCount"));
    }

    /** The server's stop-casting command: the TV is told to disconnect and the media server stops. */
    @Test
    public void stopCastingDisconnectsTheTvAndStopsTheMediaServer() throws Exception {
        CastDevice tv = connectToDefaultTv();

        // The command reaches the phone through send. The service start it causes is recorded, and
        // the next line builds and runs the service from that recorded intent.
        send(CommandHelper.createStopCastingCommand("stop"), false);
        Robolectric.buildService(TVConnectivityService.class, lastStartedService()).create().startCommand(0, 2);

        // The last message is checked, not the first, because the connect message went to the same
        // TV earlier.
        assertEquals("disconnect", lastMessageType(tv));
        assertFalse(MediaServer.getInstance(8088, app).isAlive());
    }

    /** A message the connected TV sends reaches the listener of its type, not one of another type. */
    @Test
    public void aTvMessageReachesOnlyTheListenersOfItsType() throws Exception {
        CastDevice tv = connectToDefaultTv();
        final List<String> heard = new ArrayList<>();
        // Each listener is registered for one message type. The RESULT listener records the type
        // and the raw message, and the CONNECT listener records a fixed marker, so a wrong
        // delivery shows up as an extra entry.
        TvManager.getInstance(app).registerTvMessageListener((type, message) -> heard.add(type + " " + message),
                TvMessageType.RESULT);
        TvManager.getInstance(app).registerTvMessageListener((type, message) -> heard.add("connect listener"),
                TvMessageType.CONNECT);

        String result = "{\"message\":{\"id\":0,\"type\":\"result\"}}";
        // sendToPhone hands the JSON to the phone as if this TV had sent it; its message.type is
        // result.
        tv.sendToPhone(result);
        idleMain();

        // A list of exactly one entry proves that the CONNECT listener stayed silent and that the
        // RESULT listener heard the message once, unchanged.
        assertEquals(Arrays.asList("result " + result), heard);
    }

    /** A live CLEAR command, with notification access: the store is emptied and the TV clears its list. */
    @Test
    public void clearNotificationsEmptiesTheStoreAndClearsTheTv() throws Exception {
        // Listing UserNotificationsService in this secure setting is how Android records
        // notification access, which this flow needs.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, UserNotificationsService.class).flattenToString());
        // One stored notification gives the CLEAR command something to empty.
        NotificationDataDB.getInstance(app).insertOrUpdateNotificationData("chat",
                new NotificationData("chat", "Ann", "Lunch?", null, new String[0], "com.example.chat", System.currentTimeMillis(), false, 0, 1));
        CastDevice tv = connectToDefaultTv();

        send(new OutgoingMessage<>(new MessageData("clear", MessageType.COMMAND, MessageCategory.NOTIFICATIONS,
                MessageService.NOTIFICATIONS, MessageMethod.CLEAR)), false);
        // The CLEAR command starts UserNotificationsService rather than the TV service. Running it
        // from the recorded intent empties the store and messages the TV.
        Robolectric.buildService(UserNotificationsService.class, lastStartedService()).create().startCommand(0, 1);

        assertTrue(NotificationDataDB.getInstance(app).getAllNotifications().isEmpty());
        assertEquals("clear_all_notifications", lastMessageType(tv));
    }

    /** Choosing another discovered TV while one is connected connects to the chosen one. */
    @Test
    public void connectingAnotherTvWhileOneIsConnectedConnectsIt() throws Exception {
        // Found before the default TV, so discovery still runs when it comes.
        CastDevice bedroomTv = new CastDevice("tv-2", "Bedroom");
        MediaRouter.addTv(bedroomTv);
        connectToDefaultTv();
        TvManager tvManager = TvManager.getInstance(app);

        TvService bedroom = null;
        // The loop keeps the last service named Bedroom. If none were discovered, bedroom stays
        // null and null is what connect receives.
        for (TvService service : tvManager.getDiscoveredTvServices()) {
            if (service.getName().equals("Bedroom")) {
                bedroom = service;
            }
        }
        // connect reports through its return value whether it accepted the switch. The idle that
        // follows lets the new connection send its messages before they are read.
        assertTrue(tvManager.connect(bedroom));
        idleMain();

        assertEquals("connect", lastMessageType(bedroomTv));
    }

    /** Play services failing to connect the Cast client, before the TV's app launched, is reported. */
    @Test
    public void aCastClientThatFailsToConnectReportsTheFailedConnect() throws Exception {
        // Discovery is started by hand here, without the connect action, so no media server is
        // involved; the first discovered service is this TV.
        MediaRouter.addTv(new CastDevice("tv-1", "Living Room"));
        TvManager tvManager = TvManager.getInstance(app);
        List<Integer> events = new ArrayList<>();
        // events::add records every connectivity event code in the order it arrives.
        tvManager.registerTvConnectivityListener(events::add);
        tvManager.startDiscovery();
        idleMain();
        assertTrue(tvManager.connect(tvManager.getDiscoveredTvServices().get(0)));

        // The field is looked up on TvConnectivityManager but read from the TvManager instance,
        // which works only because TvManager is a TvConnectivityManager. Renaming the field breaks
        // this test.
        Field adapter = TvConnectivityManager.class.getDeclaredField("chromecastAdapter");
        adapter.setAccessible(true);
        ((ChromecastAdapter) adapter.get(tvManager)).onConnectionFailed(null);
        idleMain();

        assertTrue(events.contains(TvConnectivityListener.APPLICATION_CONNECT_FAILED));
        assertFalse(events.contains(TvConnectivityListener.APPLICATION_CONNECTED));
    }

    /**
     * Parses the newest message the TV received and returns its message.type. It throws if the TV
     * received no message at all, since the index would be -1.
     */
    private static String lastMessageType(CastDevice tv) throws Exception {
        List<String> messages = tv.getMessages();
        return new JSONObject(messages.get(messages.size() - 1)).getJSONObject("message").getString("type");
    }
}
