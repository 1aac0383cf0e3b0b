/*
 * Binds track rows for a HostFragment: newView inflates a row and caches its title, artist and
 * icon views in a TrackViewHolder, and bindView fills them from the cursor, loading album art from
 * a file. setCursor is where query results arrive: it closes them when the fragment is gone,
 * reports a null result through cannotLoad, and otherwise swaps in the fragment's wrapped cursor.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.io.File;

/**
 * Track rows (title, artist, album art) of a HostFragment, held by TrackViewHolder; the list
 * follows changes in the media library.
 */
class TrackListAdapter extends CursorAdapter {
    final HostFragment fragment;

    @SuppressWarnings("deprecation")
    TrackListAdapter(HostFragment fragment) {
        // Starts with no cursor; the true flag asks CursorAdapter to requery when the data
        // changes.
        super(fragment.getActivity(), null, true);
        this.fragment = fragment;
    }

    /** Shows the query's tracks; no cursor means the list cannot be loaded. */
    void setCursor(Cursor cursor) {
        // A fragment that is no longer added has no list to show the cursor, so the cursor is
        // closed here.
        if (!fragment.isAdded()) {
            if (cursor != null) cursor.close();
        } else if (cursor == null) {
            fragment.cannotLoad();
        } else {
            // changeCursor also closes the cursor it replaces.
            changeCursor(fragment.wrap(cursor));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.track_list_item, parent, false);
        TrackViewHolder holder = new TrackViewHolder();
        holder.title = (TextView) v.findViewById(R.id.line1);
        holder.artistName = (TextView) v.findViewById(R.id.line2);
        holder.thumbnail = (ImageView) v.findViewById(R.id.icon);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        TrackViewHolder holder = (TrackViewHolder) v.getTag();
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        holder.artistName.setText(artist == null || artist.equals(MediaStore.UNKNOWN_STRING) ? fragment.unknownArtist : artist);
        long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        // Art is read from a file named by the album id, so album 42 loads "42" from
        // albumArtDirectory; the unknown-album drawable shows while loading and when loading
        // fails.
        App.getImageLoader().load(new File(MusicUtils.albumArtDirectory, "" + albumId))
                .placeholder(R.drawable.albumart_mp_unknown_list)
                .error(R.drawable.albumart_mp_unknown_list)
                .into(holder.thumbnail);
    }
}
