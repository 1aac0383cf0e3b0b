package com.pelrolix.music.ui;

import android.media.AudioManager;

class AudioFocusListener2
        implements AudioManager.OnAudioFocusChangeListener {
    final AudioPreview preview;

    AudioFocusListener2(AudioPreview preview)
    {
        super();
        this.preview = preview;
    }

    /**
     * Constants are AudioManager's: 1 gain, -1 loss, -2 transient loss, -3 transient loss that may
     * duck.
     */
    public void onAudioFocusChange(int focusChange)
    {
        // With no player there is nothing to control, so focus is released instead.
        if (preview.player == null)
        {
            preview.audioManager.abandonAudioFocus(this);
            return;
        }
        switch (focusChange)
        {
            case 1:
                // Playback resumes on regained focus only if a transient loss paused it.
                if (preview.resumeAfterFocus)
                {
                    preview.resumeAfterFocus = false;
                    preview.startPlayback();
                }
                break;

            // Transient loss: pause and resume once focus comes back
            case -2:
            case -3:
                if (preview.player.isPlaying())
                {
                    preview.resumeAfterFocus = true;
                    preview.player.pause();
                }
                break;

            // Permanent loss clears the resume flag, so regaining focus later will not restart
            // playback.
            case -1:
                preview.resumeAfterFocus = false;
                preview.player.pause();
                break;
        }
        preview.refreshControls();
    }
}
