/*
 * Lists a subset of tracks. onCreateView builds the list and calls load, which finds the first of
 * KEYS present in the arguments and gives query's cursor to TrackListAdapter. query also serves
 * the other pages through trackIds, so one method decides which rows a subset holds and in what
 * order, and open starts a new screen on a subset. Taps and the context menu read their ids from
 * the adapter's cursor. wrap and cannotLoad are not called here; ArtistFragment overrides load and
 * wrap.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.util.Arrays;

/**
 * The track list that TrackSubsetActivity hosts: the tracks of the genre, artist, album, folder
 * or playlist that its arguments name (each a string), all tracks without one. A tap plays the
 * list from that track; when the query gives no cursor, FinishDialogOwner says so.
 */
public class HostFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {
    /**
     * Order matters: key() returns the first key that has a string argument. Arguments holding
     * both "artist" and "album" resolve to artist.
     */
    static final String[] KEYS = {"genre", "artist", "album", "folder", "playlist"};
    /**
     * ALBUM_ID is fetched, though nothing in this class reads it.
     */
    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};

    TrackListAdapter adapter;
    String unknownArtist;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.list_normal, container, false);
        unknownArtist = getString(R.string.unknown_artist_name);
        adapter = new TrackListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        // load runs after the adapter exists, because it sets the adapter's cursor.
        load();
        return listView;
    }

    /**
     * Returns null when there are no arguments or none of the keys is set, so query lists all
     * music.
     */
    String key() {
        for (String key : KEYS) {
            if (getArguments() != null && getArguments().getString(key) != null) return key;
        }
        return null;
    }

    void load() {
        String key = key();
        adapter.setCursor(query(getActivity(), key, key == null ? null : getArguments().getString(key), COLUMNS));
    }

    /** ArtistFragment adds the artist's name here. */
    Cursor wrap(Cursor cursor) {
        return cursor;
    }

    void cannotLoad() {
        // Shown in the child fragment manager so the dialog's getParentFragment returns this
        // fragment.
        new FinishDialogOwner().show(getChildFragmentManager(), "finish");
    }

    /**
     * Plays the whole list from the tapped row and requires the host activity to be a
     * BaseMusicActivity; otherwise the cast throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseMusicActivity) getActivity()).playTracks(MusicUtils.getTrackIds(adapter.getCursor()), position, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, R.string.add_to_queue);
        menu.add(0, 1, 0, R.string.add_to_playlist);
        menu.add(0, 2, 0, R.string.delete_item);
        menu.add(0, 6, 0, R.string.ringtone_menu);
        menu.add(0, 5, 0, R.string.details);
        menu.add(0, 3, 0, R.string.search_title);
        menu.add(0, 4, 0, R.string.share);
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The title used for the menu header is read from this cursor.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        menu.setHeaderTitle(title);
        // Builds the ids of the whole list just to pick the one at the pressed position.
        setSelection(new long[] {MusicUtils.getTrackIds(cursor)[position]}, title);
    }

    @Override
    public void onRefresh() {
        // Redraws the rows without requerying the cursor.
        if (listView != null) listView.invalidateViews();
    }

    /** The tracks of the subset key (one of KEYS) with the given id or folder; all tracks for null. */
    static Cursor query(Context context, String key, String value, String[] columns) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Every subset keeps the IS_MUSIC=1 filter, so other audio such as ringtones never
        // appears.
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] args = null;
        String sort = MediaStore.Audio.Media.TITLE_KEY;
        if ("genre".equals(key)) {
            // Genre and playlist use their members tables. A non-numeric value throws
            // NumberFormatException.
            uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(value));
        } else if ("playlist".equals(key)) {
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(value));
            // Copies the array so the caller's array, such as COLUMNS, is not changed. AUDIO_ID is
            // appended because a member row's _ID is the playlist entry, not the track.
            columns = Arrays.copyOf(columns, columns.length + 1);
            columns[columns.length - 1] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
            sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        } else if ("folder".equals(key)) {
            where += " AND " + MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?";
            // For "/sdcard/Music", the first pattern matches both ".../a.mp3" and
            // ".../Live/b.mp3", and the second removes the subfolder file.
            args = new String[] {value + "/%", value + "/%/%"};
        } else if (key != null) {
            where += " AND " + key + "_id=?";
            args = new String[] {value};
            sort = "album".equals(key) ? MediaStore.Audio.Media.TRACK : MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK;
        }
        return context.getContentResolver().query(uri, columns, where, args, sort);
    }

    /** The ids of the subset's tracks. */
    static long[] trackIds(Context context, String key, String value) {
        Cursor cursor = query(context, key, value, new String[] {MediaStore.Audio.Media._ID});
        try {
            return MusicUtils.getTrackIds(cursor);
        } finally {
            // The finally block closes the cursor even if reading the ids throws.
            if (cursor != null) cursor.close();
        }
    }

    /** Opens TrackSubsetActivity on the subset. */
    static void open(Fragment from, String key, String value) {
        Intent intent = new Intent(from.getActivity(), TrackSubsetActivity.class);
        // The extra name is the key itself, the same name that key() searches the arguments for.
        intent.putExtra(key, value);
        from.startActivity(intent);
    }

    /** The menu items of a list of tracks: shuffle all, add to queue, add to playlist. */
    static void addListItems(ContextMenu menu, String title) {
        // Ids 0 and 1 are the same queue and playlist numbers as in the single-track menu; 8 is
        // shuffle.
        menu.setHeaderTitle(title);
        menu.add(0, 8, 0, R.string.shuffle_all);
        menu.add(0, 0, 0, R.string.add_to_queue);
        menu.add(0, 1, 0, R.string.add_to_playlist);
    }
}
