/*
 * Wraps a cursor and adds one extra text column, named artist, whose value is the same artist
 * string on every row. It answers that column by index and by name, and passes every other column
 * to the wrapped cursor.
 */
package com.pelrolix.music.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

// Appends a virtual "artist" column after the wrapped cursor's own columns.
class ArtistCursor extends CursorWrapper {
    final ArtistFragment owner;
    String artist;
    int artistIndex;

    ArtistCursor(ArtistFragment fragment, Cursor cursor, String name)
    {
        super(cursor);
        owner = fragment;
        artist = name;
        // A null name or the literal "<unknown>" is replaced by the owning fragment's
        // unknownArtist text.
        if (artist == null || artist.equals("<unknown>"))
            artist = owner.unknownArtist;
        // The virtual column sits right after the wrapped ones. A 3-column cursor gets artist at
        // index 3 and reports 4 columns.
        artistIndex = cursor.getColumnCount();
    }

    public String getString(int col)
    {
        if (col == artistIndex)
            return artist;
        else
            return super.getString(col);
    }


    public int getColumnIndexOrThrow(String col)
    {
        if ("artist".equals(col))
            return artistIndex;
        return super.getColumnIndexOrThrow(col);
    }

    public String getColumnName(int idx)
    {
        if (idx == artistIndex)
            return "artist";
        return super.getColumnName(idx);
    }

    public int getColumnCount()
    {
        return super.getColumnCount() + 1;
    }
}
