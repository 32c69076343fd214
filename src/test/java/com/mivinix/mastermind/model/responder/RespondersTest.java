/*
 * Runs server requests and commands through the phone's responders and checks either the reply or
 * the side effect on the device. Messages go through send, which returns a tracking id. awaitReply
 * fetches the answer under that id, code reads just its response code, and json renders an
 * expected response for string comparison. A true second argument to send leaves memberships
 * unapplied while false stores them, so false is used wherever a real effect is checked. Device
 * state such as battery, usage events, SMS rows, permissions and resolvable activities is planted
 * through Robolectric shadows or SmsProvider before each send. Every test runs signed in.
 */
package com.mivinix.mastermind.model.responder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.model.DataManager;
import com.mivinix.mastermind.model.MembershipsManager;
import com.mivinix.mastermind.model.MessageQueue;
import com.mivinix.mastermind.model.NotificationsManager;
import com.mivinix.mastermind.model.androidservice.UserNotificationsService;
import com.mivinix.mastermind.model.datatype.NotificationData;
import com.mivinix.mastermind.model.db.NotificationDataDB;
import com.velvino.common.model.api.BatteryData;
import com.velvino.common.model.api.BatteryHealth;
import com.velvino.common.model.api.BatteryState;
import com.velvino.common.model.api.Cast;
import com.velvino.common.model.api.CastSource;
import com.velvino.common.model.api.CastType;
import com.velvino.common.model.api.Destination;
import com.velvino.common.model.api.Direction;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.Location;
import com.velvino.common.model.api.LocationOptions;
import com.velvino.common.model.api.MastermindCapability;
import com.velvino.common.model.api.Memberships;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.MessageMethod;
import com.velvino.common.model.api.MessageService;
import com.velvino.common.model.api.MessageType;
import com.velvino.common.model.api.Options;
import com.velvino.common.model.api.OutgoingMessage;
import com.velvino.common.model.api.ReferencedContact;
import com.velvino.common.model.api.ReferencedThing;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.model.api.TextMessage;
import com.velvino.common.model.api.Usage;
import com.velvino.common.model.api.UsageStat;
import com.velvino.common.model.api.command.CommandHelper;
import com.velvino.common.model.api.request.RequestHelper;
import com.velvino.common.model.api.response.ResponseHelper;
import com.velvino.common.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The responders, each fed as the app feeds the queue (an encrypted message
 * rebuilt as an IncomingMessage, MessageQueue.onIncomingMessage) and answered to the server
 * stand-in. Live messages where the phone's side effect is what is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class RespondersTest extends AppTestSupport {

    @Before
    public void signedIn() {
        signIn();
    }

    @Test
    public void wifiOffTurnsWifiOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled so that the off command has a visible effect.
        wifiManager.setWifiEnabled(true);

        // code waits for the reply, so Wi-Fi is read only after the responder has run.
        assertEquals(ResponseCode.OK, code(send(CommandHelper.createDisableWifiCommand("wifi"), false)));
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void batteryDataComesFromTheStickyBroadcast() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        // The sticky broadcast stays available after sending, and its extras decide every field of
        // the expected data.
        app.sendStickyBroadcast(battery);

        // Level 42 of scale 200 gives 42 × 100 / 200 = 21 percent. Temperature 315 is in tenths of
        // a degree, giving 31.5 °C, and voltage 4200 is in millivolts, giving 4.2 V. Charging
        // while plugged in over USB becomes CHARGING_USB.
        BatteryData expected = new BatteryData();
        expected.setChargePercentage(21);
        expected.setState(BatteryState.CHARGING_USB);
        expected.setTechnology("Li-ion");
        expected.setTempC(31.5f);
        expected.setVoltage(4.2f);
        expected.setHealth(BatteryHealth.GOOD);
        String id = send(RequestHelper.createGetBatteryDataRequest("battery"), true);
        // Both sides are rendered through the same toJSONObject path, so the strings match only if
        // every field of the reply matches.
        assertEquals(json(ResponseHelper.createGetBatteryDataResponse(id, expected)),
                awaitReply(id).getData());
    }

    /**
     * Usage access is an app-op: denied it gives UNAUTHORIZED; allowed, each app counts its moves
     * to the foreground in the window, most used first, up to the limit.
     */
    @Test
    public void appUsageNeedsUsageAccess() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The app-op mode is keyed by uid and package, so the app's real uid is needed.
        int uid = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
        // With the op ignored, the responder must answer UNAUTHORIZED before any events are added.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The 1 is the limit, so the expected answer holds a single app; the window from 1000 to
        // 9000 covers every event added below.
        Options options = new Options(1);
        options.setStartTime(1000);
        options.setEndTime(9000);
        assertEquals(ResponseCode.UNAUTHORIZED, code(send(RequestHelper.createGetAppUsageRequest("denied", options), true)));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // com.example.a moves to the foreground once and com.example.b twice, so b is the most
        // used; b's move to the background at 5000 is not counted.
        shadowOf(usageStats).addEvent("com.example.a", 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usageStats).addEvent("com.example.b", 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usageStats).addEvent("com.example.b", 4000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usageStats).addEvent("com.example.b", 5000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        Usage expected = new Usage();
        // b's entry carries its 2 foreground moves and 4000, the time of its last move to the
        // foreground, not the 5000 of the background event. a is cut by the limit of one.
        expected.addStat(new UsageStat(new ReferencedThing("com.example.b", "com.example.b"), 2, 4000));
        String id = send(RequestHelper.createGetAppUsageRequest("usage", options), true);
        assertEquals(json(ResponseHelper.createGetAppUsageResponse(id, expected)),
                awaitReply(id).getData());
    }

    /**
     * Only the contact's received and sent messages, newest first, whatever spelling of the number
     * the network stored; drafts are left out.
     */
    @Test
    public void messagesWithAContactFilter() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // setupContentProvider creates SmsProvider, runs its onCreate and registers it under the
        // sms authority.
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // The rows are the contact in two spellings, another number and a draft, dated from 3000
        // to 5000.
        sms.add("+1 (512) 555-0100", "Lunch?", 3000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        sms.add("5125550199", "Someone else", 3500, Telephony.Sms.MESSAGE_TYPE_INBOX);
        sms.add("5125550100", "Sure", 4000, Telephony.Sms.MESSAGE_TYPE_SENT);
        sms.add("5125550100", "Draft", 5000, Telephony.Sms.MESSAGE_TYPE_DRAFT);
        Options options = new Options(10);
        // The contact's number carries a leading 1 that the stored numbers lack, so matching
        // cannot be an exact string compare. Even so, 5125550199 differs in its last digits and
        // must not match.
        options.setContact(new ReferencedContact("Ann", "15125550100", null));

        // Newest first: the sent reply at 4000 is Direction.TO and the inbox message at 3000 is
        // FROM. Each contact is named by its stored address, not by Ann.
        List<TextMessage> expected = Arrays.asList(
                new TextMessage(new ReferencedContact("5125550100", "5125550100", null), "Sure", 4000, Direction.TO, true),
                new TextMessage(new ReferencedContact("+1 (512) 555-0100", "+1 (512) 555-0100", null), "Lunch?", 3000,
                        Direction.FROM, true));
        String id = send(RequestHelper.createGetMessagesRequest("messages", options), true);
        assertEquals(json(ResponseHelper.createGetMessagesResponse(id, expected)),
                awaitReply(id).getData());
    }

    @Test
    public void sendMessageSendsTheSms() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);

        String id = send(CommandHelper.createSendMessageMessagingCommand("sms",
                new ReferencedContact("Ann", "5125550100", null), "See you soon!"), false);
        assertEquals(ResponseCode.OK, code(id));
        // The SmsManager shadow keeps the parameters of the last text sent, so the address and
        // text are read back from it.
        assertEquals("5125550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("See you soon!", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    /**
     * The location the Google services handed to DataManager; NOT_FOUND before there is one.
     */
    @Test
    public void locationIsTheLastOneReported() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Before any fix reaches DataManager, the request answers NOT_FOUND even with the
        // permission granted.
        assertEquals(ResponseCode.NOT_FOUND, code(send(RequestHelper.createGetLocationRequest("none", new LocationOptions()), true)));

        android.location.Location location = new android.location.Location("fused");
        location.setLatitude(30.25);
        location.setLongitude(-97.75);
        location.setTime(1500000000000L);
        location.setAccuracy(12.5f);
        location.setAltitude(150.5);
        location.setSpeed(3.25f);
        // Calling onLocation directly plays Google services handing over a fix.
        DataManager.getInstance(app).onLocation(location);
        String id = send(RequestHelper.createGetLocationRequest("location", new LocationOptions()), true);
        // The API Location takes the same values in this order: latitude, longitude, time in ms,
        // accuracy, altitude and speed.
        assertEquals(json(ResponseHelper.createGetLocationResponse(id, new Location(30.25, -97.75, 1500000000000L, 12.5, 150.5, 3.25))),
                awaitReply(id).getData());
    }

    /**
     * A geo search that a maps app takes; NOT_FOUND while no app can.
     */
    @Test
    public void navigationOpensTheMapsApp() throws Exception {
        Destination destination = new Destination("Burger King");
        // With no activity for geo intents, the command answers NOT_FOUND and starts nothing.
        assertEquals(ResponseCode.NOT_FOUND, code(send(CommandHelper.createStartNavigationCommand("nomaps", destination), false)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registering a maps activity for VIEW of geo data in the default category makes the same
        // command resolve.
        addActivity("com.example.maps", Intent.ACTION_VIEW, "geo", Intent.CATEGORY_DEFAULT);
        assertEquals(ResponseCode.OK, code(send(CommandHelper.createStartNavigationCommand("maps", destination), false)));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The destination becomes a geo URI at 0,0 whose q parameter is the place name.
        assertEquals("geo:0,0?q=Burger King", started.getData().getScheme() + ":" + started.getData().getSchemeSpecificPart());
    }

    /**
     * The referenced app's launcher activity; NOT_FOUND for a package without one.
     */
    @Test
    public void launchStartsTheApp() throws Exception {
        // Only com.example.notes has a launcher activity; com.example.missing is unknown to the
        // package manager.
        addActivity("com.example.notes", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);

        assertEquals(ResponseCode.NOT_FOUND, code(send(CommandHelper.createStartReferencedThingCommand("missing",
                MessageService.APPS, new ReferencedThing("com.example.missing", "Missing")), false)));
        assertEquals(ResponseCode.OK, code(send(CommandHelper.createStartReferencedThingCommand("notes",
                MessageService.APPS, new ReferencedThing("com.example.notes", "Notes")), false)));
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * With notification access the responder hands the request to UserNotificationsService,
     * which answers under the request's tracking id with the last notification posted.
     */
    @Test
    public void lastNotificationIsAnsweredByTheService() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, UserNotificationsService.class).flattenToString());
        long now = System.currentTimeMillis();
        // later, at now − 1000, is newer than earlier, at now − 2000, so later is the one GET_LAST
        // must return.
        NotificationDataDB.getInstance(app).insertOrUpdateNotificationData("later",
                new NotificationData("later", "Ann", "Lunch?", null, new String[0], "com.example.chat", now - 1000, false, 0, 2));
        NotificationDataDB.getInstance(app).insertOrUpdateNotificationData("earlier",
                new NotificationData("earlier", "Bob", "Hi", null, new String[0], "com.example.chat", now - 2000, false, 0, 1));

        // Draining the recorded starts first makes the next getNextStartedService return the start
        // this request causes.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services that the application started
        }
        String id = send(new OutgoingMessage<>(new MessageData("last", MessageType.REQUEST, MessageCategory.NOTIFICATIONS,
                MessageService.NOTIFICATIONS, MessageMethod.GET_LAST)), true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsManager.ACTION_SEND_LAST_NOTIFICATION_TO_SERVER, intent.getAction());
        // The service runs from the responder's own intent, so it gets whatever action and
        // tracking data the responder put there.
        Robolectric.buildService(UserNotificationsService.class, intent).create().startCommand(0, 1);
        JSONArray notifications = new JSONObject(awaitReply(id).getData()).getJSONArray("notifications");
        assertEquals(1, notifications.length());
        assertEquals("later", notifications.getJSONObject(0).getString("id"));
    }

    /**
     * Live memberships are stored; a test notification and one without memberships change nothing.
     */
    @Test
    public void membershipsAreStored() throws Exception {
        Memberships paid = new Memberships(new JSONObject(
                "{\"memberships\":[{\"type\":\"beta_instant_access\"}],\"capabilities\":{\"call_events\":\"permission\"}}"));
        MembershipsManager memberships = MembershipsManager.getInstance(app);

        // Sent with true, the memberships leave the user unpaid. The same message sent with false
        // makes the user paid and grants CALL_EVENTS.
        send(membershipsNotification(paid), true);
        assertFalse(memberships.isPaidUser());
        send(membershipsNotification(paid), false);
        assertTrue(memberships.isPaidUser());
        assertTrue(memberships.hasPermission(MastermindCapability.CALL_EVENTS));
        // A live update with empty memberships keeps the earlier state rather than clearing it.
        send(membershipsNotification(new Memberships(new JSONObject("{}"))), false);
        assertTrue(memberships.isPaidUser());
    }

    /**
     * ACCEPT, which carries no contact, answers the ringing call through its answer intent.
     */
    @Test
    public void acceptAnswersTheCall() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The answer intent is a broadcast, so answering the call shows up in the shadow's
        // recorded broadcasts.
        DataManager.getInstance(app).setAnswerCallIntent(
                PendingIntent.getBroadcast(app, 0, new Intent("answer"), PendingIntent.FLAG_IMMUTABLE));

        assertEquals(ResponseCode.OK, code(send(CommandHelper.createAcceptCallTelephonyCommand("accept"), false)));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("answer", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * With only an answer intent, STOP silences the ringer for 40 s; a second STOP within them
     * silences it anew and the ringer then comes back as it was before the first.
     */
    @Test
    public void stopTwiceRestoresTheRingerModeOfTheFirst() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DataManager.getInstance(app).setAnswerCallIntent(
                PendingIntent.getBroadcast(app, 0, new Intent("answer"), PendingIntent.FLAG_IMMUTABLE));
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from VIBRATE rather than normal lets the test see which mode comes back.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        assertEquals(ResponseCode.OK, code(send(CommandHelper.createEndCallTelephonyCommand("stop1"), true)));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        // A second STOP while the ringer is already silent must not take SILENT as the mode to
        // restore.
        assertEquals(ResponseCode.OK, code(send(CommandHelper.createEndCallTelephonyCommand("stop2"), true)));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        // The restore is awaited in real time: 41 s, just past the 40 s window.
        Thread.sleep(41000);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
    }

    /**
     * START casting binds TVConnectivityService only to wait for it, and unbinds once answered.
     */
    @Test
    public void startCastingReleasesItsBinding() throws Exception {
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // The command answers PRECONDITION_REQUIRED here, and by then the bound-connection count
        // must be back to its earlier value.
        String id = send(CommandHelper.createStartCastingCommand("cast",
                new Cast(CastType.VIDEO, CastSource.URL, new String[] {"http://example.com/v"})), false);
        assertEquals(ResponseCode.PRECONDITION_REQUIRED, code(id));
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    /** The server's memberships notification (only the server builds one). */
    private static OutgoingMessage<MessageData> membershipsNotification(final Memberships memberships) {
        // The anonymous MessageData subclass writes the memberships JSON under the key memberships
        // through putPayload.
        return new OutgoingMessage<>(new MessageData("memberships", MessageType.NOTIFICATION, MessageCategory.MEMBERSHIPS,
                MessageService.MEMBERSHIP, MessageMethod.UPDATE) {
            @Override
            protected void putPayload(JSONObject json) {
                JsonUtils.put(json, "memberships", memberships.toJSONObject());
            }
        });
    }

    private ResponseCode code(String trackingId) throws Exception {
        // Waits for the reply under the tracking id and parses only its response code out of the
        // data.
        return new MessageData(awaitReply(trackingId).getData()).getResponseCode();
    }

    private static String json(OutgoingMessage<?> message) {
        // Renders just the data part as JSON text, so it compares directly with
        // awaitReply(id).getData().
        return message.getData().toJSONObject().toString();
    }

    /** The phone's SMS store (authority "sms"), in an in-memory database. */
    public static class SmsProvider extends QueryProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so the rows last only as long as this
            // provider. The table has just the columns that add fills.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
            return true;
        }

        void add(String address, String body, long date, int type) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, address);
            values.put(Telephony.Sms.BODY, body);
            values.put(Telephony.Sms.DATE, date);
            values.put(Telephony.Sms.TYPE, type);
            // Every row is stored as read.
            values.put(Telephony.Sms.READ, 1);
            db.insert("sms", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored: every query goes to the sms table with the caller's projection,
            // selection, arguments and order, and no grouping.
            return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
        }
    }
}
