/*
 * Delivers each finished asynchronous album query to the fragment's adapter on the handler's
 * thread.
 */
package com.pelrolix.music.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands each finished album query to the fragment's adapter.
 */
class AlbumQueryHandler extends AsyncQueryHandler {
    final AlbumsFragment fragment;

    AlbumQueryHandler(AlbumsFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The token and cookie are ignored, so any query started on this handler replaces the
        // shown cursor.
        fragment.adapter.changeCursor(cursor);
    }
}
