package com.pelrolix.music.ui;

/**
 * The Tracks page: all tracks; a tap plays the list from that track.
 */
public class TracksFragment extends HostFragment {

    public static TracksFragment newInstance() {
        return new TracksFragment();
    }
}
