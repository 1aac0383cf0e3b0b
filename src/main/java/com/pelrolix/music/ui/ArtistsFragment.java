/*
 * Lists every artist from the media store, sorted by ARTIST_KEY, through a SimpleCursorAdapter. A
 * tap opens that artist's tracks through HostFragment.open. A long press builds a context menu and
 * passes all of the artist's track ids, looked up at that moment, to setSelection.
 */
package com.pelrolix.music.ui;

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
import android.widget.TextView;

import com.pelrolix.music.R;

/**
 * The Artists page; a tap shows the artist's tracks (ArtistFragment in TrackSubsetActivity).
 */
public class ArtistsFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {
    SimpleCursorAdapter adapter;

    public static ArtistsFragment newInstance() {
        return new ArtistsFragment();
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.list_normal, container, false);
        final String unknown = getString(R.string.unknown_artist_name);
        // This query blocks the UI thread while the view is built. _ID must be in the projection
        // because a cursor adapter needs an _id column for its row ids.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST}, null, null,
                MediaStore.Audio.Artists.ARTIST_KEY);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[] {MediaStore.Audio.Artists.ARTIST}, new int[] {android.R.id.text1}) {
            @Override
            public void setViewText(TextView v, String text) {
                // A null name or the media store's unknown-artist marker shows as the localized
                // unknown-artist string instead.
                super.setViewText(v, text == null || text.equals(MediaStore.UNKNOWN_STRING) ? unknown : text);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the artist's _ID. It travels as the "artist" extra, so HostFragment.query
        // filters on artist_id and sorts by album and then track.
        HostFragment.open(this, "artist", String.valueOf(id));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The header reuses the text shown in the row, so an unknown artist shows the localized
        // name rather than the raw value.
        String artist = ((TextView) info.targetView.findViewById(android.R.id.text1)).getText().toString();
        HostFragment.addListItems(menu, artist);
        // Item ids 2 and 3 are the same numbers that HostFragment uses for delete and search.
        menu.add(0, 2, 0, R.string.delete_item);
        menu.add(0, 3, 0, R.string.search_title);
        // The ids are fetched with a blocking query each time the menu opens, so a later action
        // works on the tracks that existed at that moment.
        setSelection(HostFragment.trackIds(getActivity(), "artist", String.valueOf(info.id)), artist);
    }

    /**
     * Empty, so a refresh does not requery the artist list.
     */
    @Override
    public void onRefresh() {
    }
}
