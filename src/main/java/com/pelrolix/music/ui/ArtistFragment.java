/*
 * Shows one artist's tracks in two steps. load first reads the artist's name with a blocking query
 * of the Artists table, then starts the track query in the background. artistName is set before
 * that query starts, so wrap has the name when it builds the ArtistCursor.
 */
package com.pelrolix.music.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One artist's tracks (argument "artist": the artist id), queried in the background by
 * QueryHandler; ArtistCursor gives every row the artist's name.
 */
public class ArtistFragment extends HostFragment {
    String artistName;

    @Override
    void load() {
        // The id string is used twice: parsed to a long for the Artists URI and bound as-is to the
        // track query. A non-numeric id throws NumberFormatException here, before any query runs.
        String id = getArguments().getString("artist");
        Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Long.parseLong(id)),
                new String[] {MediaStore.Audio.Artists.ARTIST}, null, null, null);
        if (cursor != null) {
            // A missing artist row leaves artistName null.
            if (cursor.moveToFirst()) artistName = cursor.getString(0);
            cursor.close();
        }
        // Sorting by album key and then track number keeps each album's tracks together and in
        // disc order.
        new QueryHandler(this, getActivity().getContentResolver()).startQuery(0, null,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[] {id}, MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK);
    }

    @Override
    Cursor wrap(Cursor cursor) {
        return new ArtistCursor(this, cursor, artistName);
    }
}
