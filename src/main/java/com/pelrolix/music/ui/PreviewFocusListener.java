/*
 * Pauses and resumes the audio preview player as audio focus is lost and regained, then refreshes
 * the preview controls.
 */
package com.pelrolix.music.ui;

import android.media.AudioManager;

class PreviewFocusListener
        implements AudioManager.OnAudioFocusChangeListener {
    final AudioPreview preview;

    PreviewFocusListener(AudioPreview preview)
    {
        super();
        this.preview = preview;
    }

    public void onAudioFocusChange(int focusChange)
    {
        // Without a player there is nothing to control, so focus is given up and the controls are
        // left as they are.
        if (preview.player == null)
        {
            preview.audioManager.abandonAudioFocus(this);
            return;
        }
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only if a transient loss paused playback. A gain after a permanent loss,
                // or while the preview was already paused, does nothing.
                if (preview.resumeAfterFocus)
                {
                    preview.resumeAfterFocus = false;
                    preview.startPlayback();
                }
                break;

            // Transient loss: pause and resume once focus comes back
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // The flag is set only when playback was running, so a paused preview stays paused
                // when focus returns.
                if (preview.player.isPlaying())
                {
                    preview.resumeAfterFocus = true;
                    preview.player.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss clears the flag, so a later gain does not restart playback.
                preview.resumeAfterFocus = false;
                preview.player.pause();
                break;
        }
        preview.refreshControls();
    }
}
