/*
 * Lists the MediaStore audio columns that a query for queue rows asks for.
 */
package com.pelrolix.music.ui;

import android.provider.MediaStore;

/**
 * The media columns of the now-playing queue's rows.
 */
class QueueProjection {
    /**
     * Holds the title and artist, which QueueAdapter binds into each row.
     */
    static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION
    };
}
