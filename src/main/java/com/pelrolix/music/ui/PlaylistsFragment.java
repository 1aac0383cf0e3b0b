/*
 * Shows the MediaStore playlists as a one-line list sorted by name. A tap passes the row id, which
 * is the playlist's _ID, to HostFragment.open under the "playlist" extra. A long press builds the
 * context menu from HostFragment's list items plus a delete entry, and records the playlist's
 * track ids, name and content URI through the BaseTrackFragment setters.
 */
package com.pelrolix.music.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pelrolix.music.R;

/**
 * The Playlists page; a tap shows the playlist's members, and its context menu can delete it.
 */
public class PlaylistsFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {
    SimpleCursorAdapter adapter;

    public static PlaylistsFragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.list_normal, container, false);
        // Only _ID and NAME are read; CursorAdapter needs the _id column to supply item ids.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[] {MediaStore.Audio.Playlists.NAME}, new int[] {android.R.id.text1});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HostFragment.open(this, "playlist", String.valueOf(id));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // getItem returns the adapter's cursor moved to the pressed row, so the name is read from
        // that row.
        Cursor c = (Cursor) adapter.getItem(info.position);
        String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
        HostFragment.addListItems(menu, name);
        // Item id 7 is the delete entry.
        menu.add(0, 7, 0, R.string.delete_playlist_menu);
        setSelection(HostFragment.trackIds(getActivity(), "playlist", String.valueOf(info.id)), name);
        // The URI is the playlists URI with the pressed row's id appended.
        setPlaylistUri(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, info.id));
    }

    @Override
    public void onRefresh() {
    }
}
