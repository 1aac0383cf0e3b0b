/*
 * Drives the app's screens under Robolectric against the playback service that ServiceTestBase
 * binds before each test, and asserts on views, started intents, dialogs, toasts and rows in the
 * media provider. Each test builds its activity through an ActivityController and then triggers
 * clicks, touches, key events or listener calls. It calls idle() or advance() so that work posted
 * to the main looper has run before the asserts. The equalizer test ties what the screen shows to
 * the effect values stored per audio session. The tag-editor and delete tests read the provider
 * afterwards to see what was written.
 */
package com.pelrolix.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolix.music.R;
import com.pelrolix.music.utils.AudioEffectUtils;
import com.pelrolix.music.utils.EffectConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Equalizer, search, settings, audio preview, tag editor, delete items and ads through their screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServiceTestBase {

    @Test public void equalizerFromTheLauncherMenuSavesWhatThePlayerApplies() throws Exception {
        // Enqueues two tracks so that the player has an audio session; that session's id keys the
        // stored effect values read back below.
        service.enqueue(new long[] {1, 2}, 1);
        idle();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        shadowOf(main).clickMenuItem(R.id.menu_equalizer);
        // The menu click adds the fragment tagged "equalizer", and the idle lets that transaction
        // run, so its view exists before it is looked up.
        idle();
        View root = main.getSupportFragmentManager().findFragmentByTag("equalizer").getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.player_overlay).getVisibility());
        ViewGroup bars = (ViewGroup) root.findViewById(R.id.eqcontainer);
        // There are five bars, one per band that DeviceEqualizer reports, and the first and last
        // labels show its lowest and highest center frequencies.
        assertEquals(5, bars.getChildCount());
        assertEquals("60 Hz", ((TextView) bars.getChildAt(0).findViewById(R.id.vTextView1)).getText().toString());
        assertEquals("14 kHz", ((TextView) bars.getChildAt(4).findViewById(R.id.vTextView1)).getText().toString());
        Spinner presets = (Spinner) root.findViewById(R.id.eqSpinner);
        // The spinner lists 12 entries, although DeviceEqualizer reports ten presets.
        assertEquals(12, presets.getCount());
        assertEquals("Extreme", presets.getItemAtPosition(10));

        presets.setSelection(1); // Classical: 500 mB in the lowest band
        idle();
        // Progress is the level offset by 1500, the bottom of the -1500..1500 mB range, so
        // Classical's 500 mB lowest band reads 500 + 1500 = 2000.
        assertEquals(500 + 1500, ((SeekBar) bars.getChildAt(0).findViewById(R.id.vSeek1)).getProgress());
        // the levels that MultiPlayer's session gets
        assertEquals(500, AudioEffectUtils.getIntArray(main, main.getPackageName(), svc.player.getAudioSessionId(),
                EffectConstants.eq_band_level)[0]);

        View knob = root.findViewById(R.id.bb_knobb); // a touch at the top is the middle value
        // A touch at the horizontal center and top edge of the knob maps to its middle value. It
        // shows as "50 %" and is stored as a bass-boost strength of 500, half of the platform's
        // 0..1000 range.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 0, 0));
        assertEquals("50 %", ((TextView) root.findViewById(R.id.player_overlay_info)).getText().toString());
        assertEquals(500, AudioEffectUtils.getInt(main, main.getPackageName(), svc.player.getAudioSessionId(), EffectConstants.bb_strength));
        launcher.pause().stop().destroy();
    }

    @Test public void launcherShowsAnAdWhenItStartsAndReleasesItWhenItStops() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The launcher shows an interstitial dialog once the looper idles after setup. Stopping
        // the activity hides it and stamps ad_display_time, the value InterstitialAdManager checks
        // to space ads apart.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        launcher.pause().stop();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getLong("ad_display_time", 0) > 0);
        launcher.destroy();
    }

    @Test public void searchListsMatchesPlaysATrackAndOpensAnAlbum() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) activity.findViewById(R.id.search_query);
        // Setting the text filters the list with no idle needed. "li" matches one track and one
        // album, and each row's text gives its kind, title and artist.
        query.setText("li");
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        assertEquals(2, list.getCount());
        assertEquals("Tracks: First Light - Ada Lark", list.getItemAtPosition(0).toString());
        assertEquals("Albums: Morning Lines - Ada Lark", list.getItemAtPosition(1).toString());

        // Clicking the track row plays it, and after the idle the service reports track 1 as
        // current.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, service.getAudioId());
        // Clicking the album row does not play anything; it starts TrackSubsetActivity and passes
        // the album as an "album" extra.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackSubsetActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getStringExtra("album"));

        query.clearFocus();
        // With the query unfocused, the search key is consumed and moves focus back to the query
        // field.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(query.hasFocus());
    }

    @Test public void settingsRateAndShare() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(activity.findPreference("eq_settings"));
        // The feedback preference links to the store page by its market URI.
        assertEquals("market://details?id=com.pelrolix.music",
                activity.findPreference("pref_key_feedback").getIntent().getDataString());
        Preference share = activity.findPreference("pref_key_share");
        // The share click starts an intent that wraps, under EXTRA_INTENT, an ACTION_SEND carrying
        // the same store URI as text.
        assertTrue(share.getOnPreferenceClickListener().onPreferenceClick(share));
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("market://details?id=com.pelrolix.music", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void previewPlaysSeeksPausesAndRejectsUnplayable() {
        Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2");
        AudioPreview preview = Robolectric.buildActivity(AudioPreview.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        idle();
        assertEquals("Paper Boats", ((TextView) preview.findViewById(R.id.preview_title)).getText().toString());
        assertTrue(preview.player.isPlaying());
        // After one simulated second, the bar's max is the track's length of 203000 ms and its
        // progress is within 250 ms of 1000.
        advance(1000);
        SeekBar bar = (SeekBar) preview.findViewById(R.id.preview_progress);
        assertEquals(203000, bar.getMax());
        assertEquals(1000, bar.getProgress(), 250);

        // The listener from the last audio-focus request is called directly. A transient loss
        // pauses playback, a gain resumes it, and the play/pause button then pauses it again.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(preview.audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(preview.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(preview.player.isPlaying());
        preview.findViewById(R.id.preview_playpause).performClick();
        assertFalse(preview.player.isPlaying());

        // A file that cannot be played makes the activity finish during setup and show the
        // preview_cannot_play toast.
        Activity bad = Robolectric.buildActivity(AudioPreview.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///nothing.mp3"))).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals(app.getString(R.string.preview_cannot_play), ShadowToast.getTextOfLatestToast());
    }

    @Test public void tagEditorSwitchesModesAndSavesATag() {
        AudioTagEditorActivity editor = Robolectric.buildActivity(AudioTagEditorActivity.class,
                new Intent().putExtra("id", 2L)).setup().get();
        // The editor for media id 2 starts with six rows, and toggling tag_mode lists more.
        assertEquals(6, editor.adapter.getCount());
        editor.findViewById(R.id.tag_mode).performClick();
        idle();
        assertTrue(editor.adapter.getCount() > 6);

        editor.findViewById(R.id.tag_edit).performClick();
        idle();
        // Edit opens a list dialog. Item 0 is the title, as the provider check below shows, and
        // choosing it opens a second dialog whose view is an EditText.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Paper Planes");
        // The positive button writes the new text, and the idle lets that write finish before the
        // provider is queried.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Cursor c = app.getContentResolver().query(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2"),
                new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Paper Planes", c.getString(0));
        c.close();
    }

    @Test public void deleteItemsDeletesOrCancels() {
        Intent intent = new Intent().putExtra("items", new long[] {8}).putExtra("description", "Demo Take");
        // The same intent builds both activities. Cancel finishes with RESULT_CANCELED.
        DeleteItems cancelled = Robolectric.buildActivity(DeleteItems.class, intent).setup().get();
        cancelled.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        DeleteItems items = Robolectric.buildActivity(DeleteItems.class, intent).setup().get();
        // The prompt shows the description extra as given.
        assertEquals("Demo Take", ((TextView) items.findViewById(R.id.delete_prompt)).getText().toString());
        // Delete finishes the activity after removing the row, so no row with _id 8 is left in the
        // external audio table.
        items.findViewById(R.id.delete).performClick();
        assertTrue(items.isFinishing());
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_id=8", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
