package com.pelrolix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.pelrolix.music.R;

/**
 * The rows of the now-playing queue: title and artist of each track, with the playing indicator on
 * the current row.
 */
class QueueAdapter extends ResourceCursorAdapter {
    private int currentPosition = -1;

    QueueAdapter(Context context, int layout) {
        super(context, layout, null, 0);
    }

    /** Marks the row at queue position pos as the current one. */
    void setCurrentPosition(int pos) {
        currentPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = context.getString(R.string.unknown_artist_name);
        }
        ((TextView) view.findViewById(R.id.title)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        ((TextView) view.findViewById(R.id.artist)).setText(artist);
        view.findViewById(R.id.play_indicator).setVisibility(
                cursor.getPosition() == currentPosition ? View.VISIBLE : View.INVISIBLE);
    }
}
