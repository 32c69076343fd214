/*
 * Drives the ring-phone flow from end to end. A ring command from the server starts a MediaPlayer
 * and posts a notification with a stop action. Firing that action runs RingPhoneIntentService,
 * which ends the player and removes the notification. A ShadowMediaPlayer create listener records
 * every player, so the test can read the ringing player's state afterwards.
 */
package com.mivinix.mastermind.model.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import com.mivinix.mastermind.AppTestSupport;
import com.mivinix.mastermind.R;
import com.velvino.common.model.api.command.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingPhoneIntentServiceTest extends AppTestSupport {

    /** The server's ring command makes the phone ring; the notification's "Stop Ringing" stops it. */
    @Test
    public void stopRingingActionStopsTheRinging() throws Exception {
        // The phone has no default ringtone here, so RingPhoneManager plays its own raw sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ring),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // ShadowMediaPlayer needs MediaInfo registered for a data source before it can play it.
        // The info above gives the raw sound a duration of 3000 ms and no preparation delay, so it
        // can start at once.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });

        send(CommandHelper.createRingDeviceCommand("ring-1"), false);
        idleMain();

        // The last player created is taken as the ringing one.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the same id that the end of the test checks has gone.
        Notification ringing = shadowOf(notificationManager).getNotification(888);
        assertNotNull(ringing);
        assertEquals("Stop Ringing", ringing.actions[0].title.toString());

        // Sending the action's PendingIntent only records a service start with the shadow
        // application. The next line builds the service from that recorded intent and runs its
        // start.
        ringing.actions[0].actionIntent.send();
        Robolectric.buildService(RingPhoneIntentService.class, lastStartedService()).create().startCommand(0, 1);
        // The IntentService handles the start on its own thread; its broadcast comes to the main looper.
        await(() -> player.getState() == ShadowMediaPlayer.State.END);

        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(shadowOf(notificationManager).getNotification(888));
    }
}
