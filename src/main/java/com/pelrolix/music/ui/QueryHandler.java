/*
 * Receives the result of an asynchronous content query and hands the cursor to the artist
 * fragment's adapter. AsyncQueryHandler calls onQueryComplete on the thread that created this
 * handler.
 */
package com.pelrolix.music.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class QueryHandler extends AsyncQueryHandler {
    final ArtistFragment owner;

    QueryHandler(ArtistFragment fragment, ContentResolver res)
    {
        super(res);
        owner = fragment;
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        owner.adapter.setCursor(cursor);
    }
}
