/*
 * Seeks the preview player while the user drags the bar, and flags the drag so ProgressUpdater
 * stops moving the bar meanwhile.
 */
package com.pelrolix.music.ui;

import android.widget.SeekBar;

class PreviewSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPreview preview;

    PreviewSeekListener(AudioPreview preview)
    {
        super();
        this.preview = preview;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        // Programmatic progress changes are ignored, so ProgressUpdater's own setProgress calls
        // never cause a seek.
        if (fromTouch)
            preview.player.seekTo(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        preview.seeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
        preview.seeking = false;
    }
}
