package com.pelrolix.music.remote;

import com.pelrolix.music.ui.widgets.SlidingUpPanelLayout;

/**
 * Implemented by activities that hold the playback service and the sliding now-playing panel.
 */
public interface ServiceProvider {
    MusicPlayerService getPlayerService();

    SlidingUpPanelLayout getSlidingPanel();
}
