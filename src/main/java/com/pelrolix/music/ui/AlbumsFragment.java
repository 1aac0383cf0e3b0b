package com.pelrolix.music.ui;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrolix.music.R;

/**
 * The Albums page: AlbumCursorAdapter rows with fast scroll and type-to-filter; a tap shows the
 * album's tracks.
 */
public class AlbumsFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {
    /** The adapter's cursor, kept by AlbumCursorAdapter.changeCursor. */
    Cursor cursor;
    AlbumCursorAdapter adapter;

    public static AlbumsFragment newInstance() {
        return new AlbumsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.list_normal, container, false);
        // The first query runs here: the fast-scroll sections need a cursor when the list is set up.
        cursor = queryAlbums(null, null);
        adapter = new AlbumCursorAdapter(this, getActivity(), R.layout.track_list_item, cursor, new String[0], new int[0]);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        return listView;
    }

    /**
     * The albums whose name or artist holds filter (all when it is null or empty). Given a query
     * handler, the query runs there and this returns null.
     */
    Cursor queryAlbums(AsyncQueryHandler async, String filter) {
        String[] cols = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART};
        String where = null;
        String[] args = null;
        if (filter != null && filter.length() > 0) {
            where = MediaStore.Audio.Albums.ALBUM + " LIKE ? OR " + MediaStore.Audio.Albums.ARTIST + " LIKE ?";
            args = new String[] {"%" + filter + "%", "%" + filter + "%"};
        }
        if (async != null) {
            async.startQuery(0, null, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, where, args,
                    MediaStore.Audio.Albums.ALBUM_KEY);
            return null;
        }
        return getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                cols, where, args, MediaStore.Audio.Albums.ALBUM_KEY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HostFragment.open(this, "album", String.valueOf(id));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor c = (Cursor) adapter.getItem(info.position);
        String album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
        HostFragment.addListItems(menu, album);
        menu.add(0, 2, 0, R.string.delete_item);
        menu.add(0, 3, 0, R.string.search_title);
        setSelection(HostFragment.trackIds(getActivity(), "album", String.valueOf(info.id)), album);
    }

    @Override
    public void onRefresh() {
        if (adapter != null) queryAlbums(adapter.getQueryHandler(), null);
    }
}
