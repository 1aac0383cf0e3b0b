/*
 * Deletes the playlist at the URI last stored by BaseTrackFragment.setPlaylistUri when the confirm
 * button is pressed, then shows a short toast; the fragment only supplies the activity for the
 * content resolver and the toast.
 */
package com.pelrolix.music.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrolix.music.R;

class DeletePlaylistListener implements DialogInterface.OnClickListener {
    final BaseTrackFragment fragment;

    DeletePlaylistListener(BaseTrackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().getContentResolver().delete(BaseTrackFragment.playlistUri, null, null);
        Toast.makeText(fragment.getActivity(), R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
    }
}
