/*
 * Runs a search on every edit of the query field and fills one list with matching MediaStore
 * tracks, then artists, then albums. afterTextChanged queries each of these through addRows with a
 * LIKE pattern and keeps the tracks' ids in trackIds, in the same order as their rows. onItemClick
 * relies on that order: a track row's list position is also its index in trackIds. Tapping a track
 * therefore enqueues all found tracks through the music service and moves to that one, while an
 * artist or album row opens through HostFragment.open.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.util.ArrayList;

/**
 * A query field over a list of the tracks, artists and albums whose names hold the query. A track
 * plays the found tracks from it; an artist or album opens its tracks.
 */
public class SearchFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {
    private EditText query;
    private ArrayAdapter<Row> adapter;
    /**
     * Ids of the current track results in row order; empty while the query is blank.
     */
    private long[] trackIds = new long[0];

    /** One result: kind is the extra that opens it ("artist", "album") or null for a track. */
    static class Row {
        final String kind;
        final long id;
        final String text;

        Row(String kind, long id, String text) {
            this.kind = kind;
            this.id = id;
            this.text = text;
        }

        /**
         * ArrayAdapter shows each item's toString in the row's text view.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        query = (EditText) root.findViewById(R.id.search_query);
        ListView list = (ListView) root.findViewById(R.id.search_list);
        adapter = new ArrayAdapter<Row>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        query.addTextChangedListener(this);
        return root;
    }

    /**
     * Focuses the query field and asks the input method to show the keyboard.
     */
    public void onSearchKey() {
        query.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(query, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.clear();
        String text = s.toString().trim();
        // A blank or all-space query leaves the list empty and drops the old track ids.
        if (text.isEmpty()) {
            trackIds = new long[0];
            return;
        }
        // The query sits between % wildcards, so "lov" matches any name that contains "lov".
        String[] args = {"%" + text + "%"};
        ArrayList<Row> tracks = new ArrayList<Row>();
        // Only rows with a non-zero IS_MUSIC count as tracks; the clause ends with AND so that
        // addRows can append its LIKE test.
        addRows(tracks, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.IS_MUSIC + "!=0 AND ", args, null);
        trackIds = new long[tracks.size()];
        for (int i = 0; i < trackIds.length; i++) trackIds[i] = tracks.get(i).id;
        adapter.addAll(tracks);
        ArrayList<Row> rows = new ArrayList<Row>();
        addRows(rows, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST,
                null, "", args, "artist");
        addRows(rows, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, "", args, "album");
        adapter.addAll(rows);
    }

    private void addRows(ArrayList<Row> rows, Uri uri, String name, String detail, String where,
                         String[] args, String kind) {
        // Column 0 is _id, column 1 the name and column 2, when given, the detail such as the
        // artist.
        String[] cols = detail == null ? new String[] {"_id", name} : new String[] {"_id", name, detail};
        // The selection becomes where plus, for example, "title LIKE ?", and rows come back sorted
        // by name; a null cursor adds no rows.
        Cursor c = getActivity().getContentResolver().query(uri, cols, where + name + " LIKE ?", args, name);
        if (c == null) return;
        String label = getString(kind == null ? R.string.tracks_menu
                : "artist".equals(kind) ? R.string.artists_title : R.string.albums_menu);
        while (c.moveToNext()) {
            // Each row reads as the label, a colon, the name and, when there is a detail column, a
            // dash and the detail.
            String text = label + ": " + c.getString(1) + (detail == null ? "" : " - " + c.getString(2));
            rows.add(new Row(kind, c.getLong(0), text));
        }
        c.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = adapter.getItem(position);
        if (row.kind == null) {
            // Without a bound service the tap does nothing; a RemoteException is ignored.
            if (MusicUtils.service == null) return;
            try {
                MusicUtils.service.setShuffleMode(0);
                MusicUtils.service.enqueue(trackIds, 1);
                if (position > 0) MusicUtils.service.setQueuePosition(position);
            } catch (RemoteException e) {
            }
            return;
        }
        HostFragment.open(this, row.kind, String.valueOf(row.id));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
