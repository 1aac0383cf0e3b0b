/*
 * Binds album rows from a media-store cursor into list items and gives the list fast-scroll
 * sections. The constructor resolves the album, artist and art column indexes through
 * updateColumns, and changeCursor runs it again for each new non-null cursor, so the indexes and
 * the section indexer follow the cursor in use. newView attaches a view holder to each row and
 * bindView fills it. bindView replaces missing names with localized text, loads art from a file
 * named by the album id and marks the album now playing. runQueryOnBackgroundThread reuses the
 * current cursor when the filter text repeats and otherwise asks the fragment for a new query.
 */
package com.pelrolix.music.ui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.io.File;

/**
 * The {@link android.widget.CursorAdapter} used by {@link AlbumsFragment}.
 */
class AlbumCursorAdapter extends SimpleCursorAdapter implements
        SectionIndexer {

    /**
     * Shared with the fragment: changeCursor reads and writes fragment.cursor, and filter queries
     * are run through fragment.queryAlbums.
     */
    final AlbumsFragment fragment;
    private final String unknownAlbumName;
    private final String unknownArtistName;
    private final String albumSongSeparator;
    private final StringBuilder builder = new StringBuilder();
    private final Object[] singleArgs = new Object[1];
    private final Drawable playingIcon;
    private final Resources resources;

    /**
     * Filter text of the last query that was run; hasQueried tells "no query yet" apart from a
     * previous null text, so the first filter call always runs a real query.
     */
    private String lastQuery = null;
    private boolean hasQueried = false;

    // Album column
    private int albumColumnIndex;

    // Artist name column
    private int artistColumnIndex;

    // Album art column
    private int albumArtColumnIndex;

    /**
     * Maps the first letters of album names to list positions for fast scrolling; it is created on
     * the first non-null cursor and later only pointed at each new cursor.
     */
    private AlphabetIndexer sectionIndexer;

    /**
     * Built with the fragment and the content resolver; callers get it through getQueryHandler to
     * start album queries in the background.
     */
    private AsyncQueryHandler queryHandler;

    /**
     * Constructor
     *
     * @param context The {@link Context} to use
     * @param layout  The layout file to inflate views with
     * @param cursor  The result of the album query
     * @param from    The list of columns to read data from
     * @param to      The list of views to put columns into
     */
    AlbumCursorAdapter(AlbumsFragment fragment, Context context, int layout,
                       Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to);
        this.fragment = fragment;
        queryHandler = new AlbumQueryHandler(fragment,
                context.getContentResolver());
        unknownAlbumName = context.getString(R.string.unknown_album_name);
        unknownArtistName = context.getString(R.string.unknown_artist_name);
        albumSongSeparator = context.getString(R.string.albumsongseparator);
        playingIcon = context.getResources().getDrawable(R.drawable.indicator_ic_mp_playing_list);
        // Column indexes must be set before any bindView; with a null cursor they stay at zero
        // until changeCursor supplies a real one.
        updateColumns(cursor);
        this.resources = context.getResources();
    }

    private void updateColumns(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection
            // lacks the album, artist or album-art column.
            albumColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            artistColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            albumArtColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
            // The indexer is created once and then re-pointed, so later cursors keep the same
            // alphabet and album column.
            if(sectionIndexer!= null) {
                sectionIndexer.setCursor(cursor);
            } else {
                sectionIndexer = new com.pelrolix.music.utils.AudioAlphabetIndexer(cursor, albumColumnIndex, App.getAppResources().getString(R.string.fast_scroll_alphabet));
            }
        }
    }

    /**
     * @return The {@link AsyncQueryHandler} used to refresh the contents of the
     * adapter.
     */
    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        AlbumViewHolder holder = new AlbumViewHolder();
        holder.albumName = (TextView) v.findViewById(R.id.line1);
        holder.artistName = (TextView) v.findViewById(R.id.line2);
        holder.playIndicator = (ImageView) v.findViewById(R.id.play_indicator);
        holder.thumbnail =(ImageView) v.findViewById(R.id.icon);
        holder.thumbnail.setPadding(0, 0, 1, 0);
        // The holder is stored as the view's tag so bindView can reuse the looked-up child views
        // when rows are recycled.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {

        AlbumViewHolder holder = (AlbumViewHolder) v.getTag();

        //bind album name
        String albumName = cursor.getString(albumColumnIndex);
        // A null name and MediaStore.UNKNOWN_STRING both mean the tag is missing, and both show
        // the localized unknown-album text.
        if (albumName == null || albumName.equals(MediaStore.UNKNOWN_STRING)) {
            albumName = unknownAlbumName;
        }
        holder.albumName.setText(albumName);

        //bind artist name
        String artistName = cursor.getString(artistColumnIndex);
        if (artistName == null || artistName.equals(MediaStore.UNKNOWN_STRING)) {
            artistName = unknownArtistName;
        }
        holder.artistName.setText(artistName);

        //bind album art thumbnail
        ImageView albumArtThumb = holder.thumbnail;
        // Column 0 is read as the album id, so the query's projection must list the id first; the
        // same id names the art file and is compared with the playing album.
        long albumId =cursor.getLong(0);
        // The same drawable is used as placeholder and error image, so a row with no art file
        // shows the unknown-album picture.
        App.getImageLoader()
                .load(new File(MusicUtils.albumArtDirectory, ""+albumId))
                .placeholder(R.drawable.albumart_mp_unknown)
                .error(R.drawable.albumart_mp_unknown)
                .into(albumArtThumb);

        //bind indicator
        long currentalbumId = MusicUtils.getCurrentAlbumId();
        ImageView indicator = holder.playIndicator;
        // The else branch clears the icon because row views are recycled and may still show the
        // indicator from another album.
        if (currentalbumId == albumId) {
            indicator.setImageDrawable(playingIcon);
        } else {
            indicator.setImageDrawable(null);
        }
    }

    // SimpleCursorAdapter methods
    @Override
    public void changeCursor(Cursor cursor) {

        // A cursor that arrives after the fragment is detached or while its activity is finishing
        // is closed at once and treated as null, so the adapter is left empty instead of keeping
        // an open cursor.
        if (!fragment.isAdded() || fragment.getActivity().isFinishing()) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Setting the same cursor again does nothing; otherwise fragment.cursor is updated first,
        // then the columns and indexer, then the base adapter swaps the data.
        if (cursor != fragment.cursor) {
            fragment.cursor = cursor;

            updateColumns(cursor);

            super.changeCursor(cursor);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Example: filtering "ab" twice returns the current cursor the second time with no new
        // query; changing to "abc" runs queryAlbums again and stores "abc" as the last query.
        String s = constraint.toString();
        Cursor cursor;
        if (hasQueried &&
                (s == null && this.lastQuery == null ||
                        (s != null && s.equals(this.lastQuery)))) {
            cursor = this.getCursor();
        } else {
            cursor = fragment.queryAlbums(null, s);
            this.lastQuery = s;
            this.hasQueried = true;
        }
        return (cursor);
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
