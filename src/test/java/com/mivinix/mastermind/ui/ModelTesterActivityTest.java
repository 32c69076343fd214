package com.mivinix.mastermind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.R;
import com.mivinix.mastermind.model.AuthenticationManager;
import com.mivinix.mastermind.model.UniqueIdCreator;
import com.mivinix.mastermind.model.db.PersistedElementsDB;
import com.velvino.common.model.api.Card;
import com.velvino.common.model.api.Element;
import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.model.api.MessageCategory;
import com.velvino.common.model.api.MessageData;
import com.velvino.common.model.api.ResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModelTesterActivityTest extends AppTestSupport {

    @Test
    public void opensSignedInAndClosesSignedOut() throws Exception {
        signIn();
        ActivityController<ModelTesterActivity> screen = Robolectric.buildActivity(ModelTesterActivity.class).setup();
        assertFalse(screen.get().isFinishing());

        AuthenticationManager.getInstance(app).forceLogout();
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void runModelTestAnswersTheServerWithThePhonesData() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        long begin = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        Robolectric.setupContentProvider(Rows.class, CalendarContract.AUTHORITY).rows.put("/instances",
                new Object[]{7L, begin, begin + TimeUnit.HOURS.toMillis(1), "Standup", "Daily", 0, 1L, "Work", "Room 4"});
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        addActivity("com.example.maps", Intent.ACTION_VIEW, "geo", Intent.CATEGORY_DEFAULT);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(-97.75);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ModelTesterActivity screen = open();

        // The screen takes the next unique ids, one per message in its fixed order.
        int first = UniqueIdCreator.getInstance(app).getUniqueInt() + 1;
        click(screen, R.string.run_model_test);

        assertTrue(reply(first, MessageCategory.CALENDAR, ResponseCode.OK).contains("\"Standup\""));
        assertTrue(reply(first + 11, MessageCategory.BATTERY, ResponseCode.OK).contains("\"charge_percentage\":42"));
        reply(first + 14, MessageCategory.RING, ResponseCode.OK);
        reply(first + 15, MessageCategory.CASTING, ResponseCode.PRECONDITION_REQUIRED);
        reply(first + 17, MessageCategory.NAVIGATION, ResponseCode.OK);
        reply(first + 18, MessageCategory.TELEPHONY, ResponseCode.OK);
        assertTrue(reply(first + 21, MessageCategory.LOCATION, ResponseCode.OK).contains("\"latitude\":30.25"));
    }

    @Test
    public void campaignButtonsPostTheirNotificationsAndKeepCardCampaigns() throws Exception {
        signIn();
        ModelTesterActivity screen = open();
        click(screen, R.string.rich_campaign_notification);
        assertNotification("Mastermind by Example Labs", "6 ways to become more productive", "Details", "Permissions");
        click(screen, R.string.multi_element_campaign);
        assertNotification("New Features", "Get my status update", "Details", "Permissions");
        click(screen, R.string.campaign_notification);
        assertNotification("Get Notifications", "Ask Mastermind to Get My Notifications", "Permissions");
        click(screen, R.string.closed_beta_payment_campaign);
        assertNotification("Mastermind Beta", null, "Learn More", "Instant Access");
        click(screen, R.string.grant_permission_notification);
        assertNotification("Mastermind needs Permission", null, "Permissions");

        List<Element> kept = PersistedElementsDB.getInstance(app).getElements(Card.MODE_CARD_AND_CAMPAIGN,
                PersistedElementsDB.TYPE_CAMPAIGN);
        assertEquals(1, kept.size());
        assertEquals("COLL-0000001", kept.get(0).getTrackingId());
    }

    /** With the device's notification sound set to none, a campaign still shows. */
    @Test
    public void campaignShowsWithoutADefaultNotificationSound() throws Exception {
        signIn();
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, null);
        click(open(), R.string.campaign_notification);
        assertNotification("Get Notifications", "Ask Mastermind to Get My Notifications", "Permissions");
    }

    @Test
    public void launchRandomAppAsksToStartALaunchableApp() throws Exception {
        signIn();
        addActivity("com.example.notes", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        ModelTesterActivity screen = open();
        int id = UniqueIdCreator.getInstance(app).getUniqueInt() + 1;
        click(screen, R.string.launch_random_app);
        reply(id, MessageCategory.LAUNCH, ResponseCode.OK);
    }

    @Test
    public void lookupRejectsEmptyInputAndNeedsContacts() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ModelTesterActivity screen = open();
        EditText input = screen.findViewById(R.id.edit_lookup_phone);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleMain();
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ModelTesterActivity denied = open();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(denied.findViewById(R.id.edit_lookup_phone).isEnabled());
        assertFalse(denied.findViewById(R.id.button_lookup_phone).isEnabled());
    }

    private ModelTesterActivity open() {
        return Robolectric.buildActivity(ModelTesterActivity.class).setup().get();
    }

    /** Clicks the screen's button with this text, as a user would. */
    public static void click(ModelTesterActivity screen, int text) {
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.spinner).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && screen.getString(text).contentEquals(((Button) child).getText())) {
                assertTrue(child.performClick());
                return;
            }
        }
        throw new AssertionError("no button " + screen.getString(text));
    }

    /** The decrypted answer to the request with this tracking id, checked for its category and code. */
    private String reply(int trackingId, MessageCategory category, ResponseCode code) throws Exception {
        IncomingMessage reply = awaitReply(String.valueOf(trackingId));
        assertEquals(category, reply.getCategory());
        assertEquals(category.toString(), code, new MessageData(reply.getData()).getResponseCode());
        return reply.getData();
    }

    /** The one campaign notification shows this title, text (unless null) and buttons. */
    private void assertNotification(String title, String text, String... buttons) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(title, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        if (text != null) {
            assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(String.valueOf(action.title));
        }
        assertEquals(Arrays.asList(buttons), titles);
    }

    /** Plays a provider of the phone's data: each path prefix answers its one row. */
    public static class Rows extends QueryProvider {
        final Map<String, Object[]> rows = new LinkedHashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<String, Object[]> row : rows.entrySet()) {
                if (uri.getPath().startsWith(row.getKey())) {
                    cursor.addRow(row.getValue());
                }
            }
            return cursor;
        }
    }
}
