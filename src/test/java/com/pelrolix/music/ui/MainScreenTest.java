/*
 * Runs the app's real entry points through the host Screen helper: the launcher intent, the main
 * screen's pages and options menu, the mini player and sliding panel, and NowPlayingActivity with
 * queue editing. Each test stores its Screen in a field so that the @After method closes it;
 * Screen.start with track ids begins with that queue. Checks read the service's state through
 * MusicUtils.service, the notification manager and the content resolver.
 */
package com.pelrolix.music.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and the now-playing screen, as the start command runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by launcher() or Screen.start in each test; close() needs it to be non-null.
     */
    Screen screen;

    @After public void close() {
        screen.close();
    }

    /**
     * Builds the launch intent the way a home screen would, from the package manager, so that the
     * manifest's launcher activity is the one started.
     */
    Screen launcher() throws Exception {
        Intent launch = Screen.app().getPackageManager().getLaunchIntentForPackage(Screen.app().getPackageName());
        return screen = Screen.start(launch);
    }

    String text(String id) {
        return ((TextView) screen.view(id)).getText().toString();
    }

    @Test public void appStartsTheLauncherWithItsServices() throws Exception {
        launcher();
        assertTrue(screen.top() instanceof MainActivity);
        assertNotNull(App.getImageLoader());
        assertNotNull(App.getRequestQueue());
        assertNotNull(App.getJobManager());
        assertTrue(MusicUtils.albumArtDirectory.isDirectory());
        assertNotNull(MusicUtils.service);
    }

    @Test public void mainScreenPagesTabsAndOptions() throws Exception {
        MainActivity main = (MainActivity) launcher().top();
        assertEquals(4, screen.list().getCount()); // the stand-in's artists
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        screen.page(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(8, screen.list().getCount()); // the tracks

        screen.menu("menu_equalizer");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("equalizer"));
        // The in-process binder is a ServiceStub that holds a reference to the service itself.
        MediaPlaybackService service = ((ServiceStub) MusicUtils.service).serviceRef.get();
        assertEquals(service.player.getAudioSessionId(), main.getCount());
        screen.back().menu("menu_search");
        assertTrue(screen.top() instanceof SearchActivity);
    }

    @Test public void miniPlayerFollowsAndDrivesTheService() throws Exception {
        // Page 2 is the tracks list; tapping row 1 starts First Light from Morning Lines.
        MainActivity main = (MainActivity) launcher().page(2).tap(1).top();
        assertEquals("First Light", text("track_pager_title_text"));
        assertEquals("Morning Lines", text("subtitle"));
        // Here the expected value is worked out from the position truncated to whole seconds; at
        // 37 s it is 37000 × 1000000 / 185000 = 200000.
        screen.waitFor(37000); // per mille of 185 s, at each whole second
        assertEquals(MusicUtils.service.getPosition() / 1000 * 1000000 / 185000,
                main.<android.widget.ProgressBar>findViewById(R.id.mini_player_progress).getProgress());

        // The mini player's button pauses playback, and its root view expands the sliding panel.
        screen.click("mini_player_button");
        assertFalse(MusicUtils.service.isPlaying());
        screen.click("mini_player_root_view");
        assertTrue(main.getSlidingPanel().isExpanded());
        assertEquals("Ada Lark", text("np_artist"));
        // Skipping on the expanded panel updates both the panel's title and the mini player's
        // title.
        screen.click("np_next");
        assertEquals("Late Train", text("np_title"));
        assertEquals("Late Train", text("track_pager_title_text"));
    }

    @Test public void nowPlayingEditsTheQueueAndSavesIt() throws Exception {
        // The extra ids seed the queue 4, 1, 6, 2 before the screen opens, as the moves below
        // show.
        screen = Screen.start(new Intent(Screen.app(), NowPlayingActivity.class), 4, 1, 6, 2);
        NowPlayingActivity activity = (NowPlayingActivity) screen.top();
        // the playing notification is what opens this screen
        Notification playing = shadowOf((NotificationManager) Screen.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The playing notification's content intent targets NowPlayingActivity.
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
        screen.command("next");
        assertEquals(1, MusicUtils.service.getQueuePosition());
        activity.drop(0, 3); // 1, 6, 2, 4: the playing track moves up
        activity.remove(1);  // 1, 2, 4
        Screen.idle();
        assertArrayEquals(new long[]{1, 2, 4}, MusicUtils.service.getQueue());
        assertEquals(3, screen.list().getCount());
        // After the edits, the playing track 1 sits at position 0.
        assertEquals(0, MusicUtils.service.getQueuePosition());
        assertEquals("First Light", ((Cursor) screen.list().getItemAtPosition(0)).getString(1));

        screen.menu("add_to_playlist").dialog("2").dialog("ok"); // a new playlist
        Cursor members = Screen.app().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", 3), null, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        assertArrayEquals(new long[]{1, 2, 4}, MusicUtils.getTrackIds(members));

        // Removing each remaining row empties the queue, and the screen then finishes.
        activity.remove(0);
        activity.remove(0);
        activity.remove(0);
        assertTrue(activity.isFinishing());
    }
}
