/*
 * Tests the broadcast commands that drive MediaPlaybackService, the notification it shows while
 * playing, and the playback widgets. ServiceTestBase supplies a bound service, the service object,
 * the app, and the send, idle and advance helpers. Each test seeds a queue with enqueue first,
 * because every command and widget reads the current track.
 */
package com.pelrolix.music.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.TextView;

import com.pelrolix.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.pelrolix.music.ui.MediaPlaybackService.SERVICECMD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Broadcast commands, the playing notification and the widgets. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends ServiceTestBase {

    /**
     * A command can be named by an action suffix on SERVICECMD, or sent as the second argument
     * with the bare SERVICECMD action; both forms are used here.
     */
    @Test public void broadcastCommandsDriveTheService() throws Exception {
        service.enqueue(new long[] {1, 2, 3}, 1);
        send(SERVICECMD + ".togglepause", null);
        assertFalse(service.isPlaying());
        send(SERVICECMD, "togglepause");
        assertTrue(service.isPlaying());
        send(SERVICECMD + ".next", null);
        assertEquals(2, service.getAudioId());
        send(SERVICECMD, "previous");
        assertEquals(1, service.getAudioId());
        send(SERVICECMD + ".toggleshuffle", null);
        assertEquals(1, service.getShuffleMode());
        // The repeat mode cycles through three values; three presses give 2, 1, 0 and bring it
        // back to where it started.
        int[] repeats = new int[3];
        for (int i = 0; i < 3; i++) {
            send(SERVICECMD + ".cyclerepeat", null);
            repeats[i] = service.getRepeatMode();
        }
        assertArrayEquals(new int[] {2, 1, 0}, repeats);
        // The seek makes sure stop resets the position to 0 rather than merely pausing.
        service.seekTo(5000);
        send(SERVICECMD, "stop");
        assertFalse(service.isPlaying());
        assertEquals(0, service.getPosition());
        send(SERVICECMD, "play");
        assertTrue(service.isPlaying());
        // The sleep-timer action pauses playback.
        send(MediaPlaybackService.SLEEP_TIMER, null);
        assertFalse(service.isPlaying());
    }

    @Test public void notificationPauseActionLeavesADismissibleNotification() throws Exception {
        service.enqueue(new long[] {6}, 1);
        // While a track plays, the service runs in the foreground with an ongoing notification
        // titled after the track.
        Notification playing = shadowOf(svc).getLastForegroundNotification();
        assertEquals("Wide Sky", shadowOf(playing).getContentTitle());
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The first action toggles pause; the service leaves the foreground and posts the
        // notification again under id 1 without the ongoing flag, so the user can dismiss it.
        playing.actions[0].actionIntent.send();
        idle();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(svc).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification paused = shadowOf(nm).getNotification(1);
        assertEquals(0, paused.flags & Notification.FLAG_ONGOING_EVENT);
        paused.actions[0].actionIntent.send(); // the same action plays again
        idle();
        assertTrue(service.isPlaying());
    }

    @Test public void widgetsAskTheServiceAndShowTheCurrentTrack() throws Exception {
        service.enqueue(new long[] {5}, 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each widget kind must fill in the same layout from the service's current track, Late
        // Train (id 5).
        for (Class<? extends MusicWidgetProvider> kind : java.util.Arrays.asList(AppWidget2.class,
                PixiWidget6.class, PixiWidget11.class, PixiWidget19.class, PixiWidget21.class)) {
            int id = widgets.createWidget(kind, R.layout.widget_playback);
            // Idling lets the provider's update and any posted reply finish before the views are
            // read.
            idle();
            TextView title = widgets.getViewFor(id).findViewById(R.id.widget_title);
            assertEquals(kind.getSimpleName(), "Late Train", title.getText().toString());
        }
        int id = widgets.createWidget(PixiWidget19.class, R.layout.widget_playback);
        idle();
        // The widget's play button sends togglepause, so after idling the service is paused.
        widgets.getViewFor(id).findViewById(R.id.widget_play).performClick(); // togglepause
        idle();
        assertFalse(service.isPlaying());
    }
}
