/*
 * Builds one page for the art pager. It reads the queue from the bound service and looks up the
 * album id of the track at this page's index in the media store. It then loads the art file named
 * by that id from MusicUtils.albumArtDirectory into an ImageView, showing the unknown-album
 * drawable while loading and on error.
 */
package com.pelrolix.music.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.io.File;

/**
 * One page of the now-playing art pager: the album art of the track at the queue position in its
 * "object" argument.
 */
public class PageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView art = new ImageView(getActivity());
        art.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stays -1 when there is no service, the index lies past the queue or the track has no
        // row, and the art load then falls back to the error drawable.
        long albumId = -1;
        try {
            // Without a service, the queue is treated as empty, so no lookup runs.
            long[] queue = MusicUtils.service == null ? new long[0] : MusicUtils.service.getQueue();
            int index = getArguments().getInt("object");
            // The pager can briefly hold more pages than the queue has items, and such pages get
            // no lookup.
            if (index < queue.length) {
                Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media._ID + "=?",
                        new String[]{String.valueOf(queue[index])}, null);
                if (c != null) {
                    if (c.moveToFirst()) albumId = c.getLong(0);
                    c.close();
                }
            }
        } catch (RemoteException e) {
        }
        // The file name is the album id in decimal.
        App.getImageLoader()
                .load(new File(MusicUtils.albumArtDirectory, "" + albumId))
                .placeholder(R.drawable.albumart_mp_unknown)
                .error(R.drawable.albumart_mp_unknown)
                .into(art);
        return art;
    }
}
