/*
 * Empty click handler. Attaching it makes the equalizer overlay clickable, so the overlay takes
 * taps on its area.
 */
package com.pelrolix.music.ui;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {
    final EqualizerFragment fragment;

    OverlayClickListener(EqualizerFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onClick(View v)
    {
    }
}
