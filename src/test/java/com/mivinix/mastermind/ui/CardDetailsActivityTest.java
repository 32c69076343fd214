package com.mivinix.mastermind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardDetailsActivityTest extends AppTestSupport {

    /** The rich campaign notification that the test screen posts, with page 2 of its spinner. */
    private Notification richCampaignNotification() {
        signIn();
        ModelTesterActivity screen = Robolectric.buildActivity(ModelTesterActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        ModelTesterActivityTest.click(screen, R.string.rich_campaign_notification);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void theNotificationOpensItsElementAndItsButtonItsUrl() throws Exception {
        Notification notification = richCampaignNotification();

        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        CardDetailsActivity details = Robolectric.buildActivity(CardDetailsActivity.class, stack[stack.length - 1])
                .setup().get();
        assertFalse(details.isFinishing());
        assertEquals("Mastermind by Example Labs", ((TextView) details.findViewById(R.id.card_title)).getText().toString());
        assertEquals("6 ways to become more productive",
                ((TextView) details.findViewById(R.id.card_subtitle)).getText().toString());
        String html = shadowOf((WebView) details.findViewById(R.id.card_body)).getLastLoadDataWithBaseURL().data;
        // Page 2 of the spinner, inside the template.
        assertTrue(html, html.contains("<h2>Install Mastermind</h2>") && html.contains("font-family: sans-serif"));
        assertTrue(Robolectric.buildActivity(CardDetailsActivity.class).setup().get().isFinishing());

        addActivity("com.example.browser", Intent.ACTION_VIEW, "http", Intent.CATEGORY_DEFAULT);
        assertEquals("Details", notification.actions[0].title.toString());
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).setup().get();
        Intent opened = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://sample-vendor.example/"), opened.getData());
        assertTrue(redirect.isFinishing());
    }

    /** Its intent button: while no app takes the intent a toast says so; then that app is started. */
    @Test
    public void theNotificationsIntentButtonStartsItsIntent() throws Exception {
        Notification.Action button = richCampaignNotification().actions[1];
        assertEquals("Permissions", button.title.toString());
        Intent redirect = shadowOf(button.actionIntent).getSavedIntent();
        Robolectric.buildActivity(RedirectActivity.class, redirect).setup();
        assertEquals("No app on this phone can open this", ShadowToast.getTextOfLatestToast());

        addActivity("com.example.settings", "mastermind.intent.action.PERMISSIONS", null, Intent.CATEGORY_DEFAULT);
        RedirectActivity handled = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        assertEquals("mastermind.intent.action.PERMISSIONS", shadowOf(handled).getNextStartedActivity().getAction());
    }
}
