package com.pelrolix.music.ui;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.PlaybackHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages and TrackSubsetActivity over the media-library stand-in, with the service wired. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Every activity controller built by the helpers, so that close() can destroy each one and
     * unbind it from the service after the test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The service must be running before any activity binds to it in setup().
     */
    @Before public void start() {
        PlaybackHost.start();
    }

    /** Destroys the activities, so that they unbind from the service as they would on a device. */
    @After public void close() {
        for (ActivityController<?> c : opened) c.destroy();
        opened.clear();
    }

    /** Runs the main looper until done (queries may finish on worker threads), then once more. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 200 rounds of 10 ms (about 2 s), idling the main looper each time so
        // that results posted from worker threads get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra idle delivers work posted by the last delivery, such as the list laying out
        // its rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only once the list has laid out at least one row view, or once the await limit runs
     * out.
     */
    static ListView rowsOf(ListView list) throws InterruptedException {
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * setup() runs create through resume, and the idle lets the activity's first query post its
     * rows.
     */
    static TrackSubsetActivity subset(Intent intent) {
        ActivityController<TrackSubsetActivity> c = Robolectric.buildActivity(TrackSubsetActivity.class, intent).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Reads the TextView with the given id from each visible row view, in screen order; rowsOf
     * waits first, so the count is taken after the rows appear.
     */
    static List<String> rows(ListView list, int id) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rowsOf(list).getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return rows;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** Shows page index of the main screen; returns its list. */
    static ListView page(int index) throws InterruptedException {
        // A new MainActivity is built for each call, so page() always shows freshly queried data.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
        // Switching without smooth scrolling avoids an animation that the looper would otherwise
        // have to run.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager adapter hands back the fragment for that index, and the fragment's root view
        // is its ListView.
        return rowsOf((ListView) ((MainPagerAdapter) pager.getAdapter()).getItem(index).getView());
    }

    /** Taps a row; returns the screen that the tap opens. */
    static TrackSubsetActivity tap(ListView list, int position) {
        // The row's real item id is passed, so the fragment builds the subset intent from the same
        // id the adapter reports.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The tap only starts an intent, so the intent is read back from the App shadow and opened
        // as a real activity.
        return subset(shadowOf((App) App.getAppContext()).getNextStartedActivity());
    }

    /** Long-presses a row, so its fragment builds the context menu, then picks the item. */
    static void menu(ListView list, int position, int item) {
        // Long-pressing lets the row's fragment register and fill its context menu, and the
        // selection below is routed to that fragment's handler.
        list.showContextMenuForChild(list.getChildAt(position));
        ((FragmentActivity) list.getContext()).onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent AlertDialog, then idles so that the delete or
     * finish it triggers completes.
     */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails with a NullPointerException if no dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void artistsShowOneArtistsTracks() throws Exception {
        ListView artists = page(0);
        // Row 0 is the entry for tracks with no artist; the tapped row 2 is Brass Orbit.
        assertEquals("[Unknown artist, Ada Lark, Brass Orbit, Cora Vale]", rows(artists, android.R.id.text1).toString());
        ListView tracks = list(tap(artists, 2));
        assertEquals("[Neon Avenue, Late Train]", rows(tracks, R.id.line1).toString());
        assertEquals("[Brass Orbit, Brass Orbit]", rows(tracks, R.id.line2).toString());
        // Tapping the unknown-artist row lists its tracks under the same placeholder in the second
        // line.
        assertEquals("[Unknown artist]", rows(list(tap(artists, 0)), R.id.line2).toString());
    }

    @Test public void albumsShowRowsIndicatorSectionsFilterAndTracks() throws Exception {
        ListView list = page(1);
        // The album adapter exposes its owning fragment, which gives access to the fragment's
        // cursor and refresh.
        AlbumsFragment albums = ((AlbumCursorAdapter) list.getAdapter()).fragment;
        assertEquals("[Unknown album, Morning Lines, Night Shift, Open Fields]", rows(list, R.id.line1).toString());
        assertEquals("[Unknown artist, Ada Lark, Brass Orbit, Cora Vale]", rows(list, R.id.line2).toString());
        // Track 4 (Neon Avenue on Night Shift) becomes current, so the Night Shift row should get
        // the play indicator after a refresh.
        MusicUtils.service.enqueue(new long[] {4}, 1);
        Cursor before = albums.cursor;
        albums.onRefresh();
        // onRefresh re-queries, and the fragment's cursor is replaced only once the new query
        // lands.
        await(() -> albums.cursor != before);
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.play_indicator)).getDrawable());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.play_indicator)).getDrawable());
        // Section indexes follow the string's order, with space at 0 and A at 1, so 'O' is section
        // 15, and its first album, Open Fields, sits at position 3.
        assertEquals(3, albums.adapter.getPositionForSection(" ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('O')));
        // The filter query matches album titles by text; "Night" finds only Night Shift.
        assertEquals(1, albums.adapter.runQueryOnBackgroundThread("Night").getCount());
        assertEquals("[Neon Avenue, Late Train]", rows(list(tap(list, 2)), R.id.line1).toString());
    }

    @Test public void albumAdapterReusesARepeatedFilterAndClosesCursorsOnceDetached() throws Exception {
        AlbumCursorAdapter adapter = (AlbumCursorAdapter) page(1).getAdapter();
        Cursor night = adapter.runQueryOnBackgroundThread("Night");
        adapter.changeCursor(night);
        // Filtering again with the same text while that cursor is current returns the very same
        // cursor instead of running a new query.
        assertSame(night, adapter.runQueryOnBackgroundThread("Night"));
        // Destroying the activities detaches the fragment, after which a cursor handed to the
        // adapter is closed instead of kept.
        close();
        Cursor late = App.getAppContext().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
        adapter.changeCursor(late);
        assertTrue(late.isClosed());
    }

    @Test public void trackTapPlaysListFromThatTrack() throws Exception {
        ListView list = page(2);
        assertEquals("Late Train", rows(list, R.id.line1).get(2));
        // The id argument is 0, so the track to start from is taken from the position, not from
        // the id.
        list.performItemClick(list.getChildAt(2), 2, 0);
        // Audio id 5 is Late Train; the queue is the whole 8-track list, with playback starting at
        // the tapped row.
        assertEquals(5, MusicUtils.service.getAudioId());
        assertEquals(8, MusicUtils.service.getQueue().length);
        assertTrue(MusicUtils.service.isPlaying());
    }

    @Test public void genresShowCountsOpenSubsetAndShuffle() throws Exception {
        ListView list = page(3);
        assertEquals("[Folk, Electronic]", rows(list, R.id.line1).toString());
        assertEquals("[4 songs, 3 songs]", rows(list, R.id.line2).toString());
        // The first genre's total duration, formatted by MusicUtils with the same context.
        assertEquals(MusicUtils.makeTimeString(App.getAppContext(), 786), rows(list, R.id.duration).get(0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The click passes id 1 while the extra is "2", so the genre id in the intent comes from
        // the row's data, not from the id argument.
        assertEquals("2", shadowOf((App) App.getAppContext()).getNextStartedActivity().getStringExtra("genre"));
        // The selected menu item shuffles the genre's tracks into the queue, as the checks below
        // show.
        menu(list, 1, 8);
        assertEquals(1, MusicUtils.service.getShuffleMode());
        long[] queue = MusicUtils.service.getQueue();
        // Shuffle leaves the order random, so the queue is sorted before it is compared with
        // Electronic's tracks 4, 5 and 7.
        Arrays.sort(queue);
        assertArrayEquals(new long[] {4, 5, 7}, queue);
        // A genre left with no tracks is skipped; the genre after it still shows, in its row
        App.getAppContext().getContentResolver().delete(MediaStore.Audio.Genres.Members.getContentUri("external", 1), null, null);
        // page() builds a new main screen, so the genre list is queried again after the delete.
        assertEquals("Electronic", rows(page(3), R.id.line1).get(1));
    }

    @Test public void foldersShowTheirTracks() throws Exception {
        ListView list = page(4);
        assertEquals("[/sdcard/Music/Ada Lark/Morning Lines, /sdcard/Music/Brass Orbit/Night Shift, "
                + "/sdcard/Music/Cora Vale/Open Fields, /sdcard/Music/Unsorted]", rows(list, android.R.id.text1).toString());
        // Row 3 is the Unsorted folder, which holds only Demo Take.
        assertEquals("[Demo Take]", rows(list(tap(list, 3)), R.id.line1).toString());
    }

    @Test public void playlistsShowMembersAndDelete() throws Exception {
        ListView list = page(5);
        assertEquals("[Favourites, Road Trip]", rows(list, android.R.id.text1).toString());
        assertEquals("[Neon Avenue, First Light, Wide Sky]", rows(list(tap(list, 0)), R.id.line1).toString());
        // Deletes Road Trip from its context menu; the confirm dialog must be accepted before the
        // row goes away.
        menu(list, 1, 7);
        confirm();
        assertEquals("[Favourites]", rows(list, android.R.id.text1).toString());
    }

    @Test public void trackActionsQueueRingtoneAndDelete() throws Exception {
        // Opens the subset screen directly for album id "1" (Morning Lines), without going through
        // a tap.
        ListView list = list(subset(new Intent().putExtra("album", "1")));
        assertEquals("[First Light, Paper Boats, Salt Wind]", rows(list, R.id.line1).toString());
        // Enqueues the long-pressed track (id 2, Paper Boats), which becomes the whole queue, as
        // checked next.
        menu(list, 1, 0);
        assertArrayEquals(new long[] {2}, MusicUtils.service.getQueue());
        // Sets the same track as the default ringtone, stored as its media URI with the id
        // appended.
        menu(list, 1, 6);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2",
                RingtoneManager.getActualDefaultRingtoneUri(App.getAppContext(), RingtoneManager.TYPE_RINGTONE).toString());
        // Deletes the track after confirmation; because it was the only track in the queue, the
        // queue ends up empty too.
        menu(list, 1, 2);
        confirm();
        assertEquals("[First Light, Salt Wind]", rows(list, R.id.line1).toString());
        assertEquals(0, MusicUtils.service.getQueue().length);
    }

    @Test public void subsetListsGenreTracksOrClosesWhenListCannotLoad() throws Exception {
        assertEquals("[First Light, Paper Boats, Salt Wind, Wide Sky]",
                rows(list(subset(new Intent().putExtra("genre", "1"))), R.id.line1).toString());
        // Removing the "media" provider makes the playlist query fail, so the screen shows a
        // dialog and finishes only once that dialog is accepted.
        ShadowContentResolver.registerProviderInternal("media", null);
        TrackSubsetActivity a = subset(new Intent().putExtra("playlist", "1"));
        assertFalse(a.isFinishing());
        confirm();
        assertTrue(a.isFinishing());
    }
}
