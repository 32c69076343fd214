package com.mivinix.mastermind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

@RunWith(RobolectricTestRunner.class)
public class CardDetailsActivityTest extends AppTestSupport {

    @Test
    public void theNotificationOpensItsElementAndItsButtonItsUrl() throws Exception {
        signIn();
        ModelTesterActivity screen = Robolectric.buildActivity(ModelTesterActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        ModelTesterActivityTest.click(screen, R.string.rich_campaign_notification);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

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

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertEquals("Details", notification.actions[0].title.toString());
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).setup().get();
        Intent opened = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://sample-vendor.example/"), opened.getData());
        assertTrue(redirect.isFinishing());
    }
}
