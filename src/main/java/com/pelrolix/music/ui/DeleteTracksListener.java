/*
 * Deletes the tracks last chosen through BaseTrackFragment.setSelection once the delete
 * confirmation is accepted, passing the application context together with the static id array to
 * MusicUtils.deleteTracks.
 */
package com.pelrolix.music.ui;

import android.content.DialogInterface;

import com.pelrolix.music.App;
import com.pelrolix.music.utils.MusicUtils;

class DeleteTracksListener implements DialogInterface.OnClickListener {
    final BaseTrackFragment fragment;

    DeleteTracksListener(BaseTrackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MusicUtils.deleteTracks(App.getAppContext(), BaseTrackFragment.trackIds);
    }
}
