/*
 * Forwards each audio focus change to the service's handler as message 4, with the focus code in
 * arg1, so the handler acts on it rather than this callback.
 */
package com.pelrolix.music.ui;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	
	final MediaPlaybackService service;

	AudioFocusListener(MediaPlaybackService svc) {
		this.service = svc;
	}

    @Override
    public void onAudioFocusChange(int focusChange) {
        // message 4 is handled as an audio focus change
        service.mediaPlayerHandler.obtainMessage(4, focusChange, 0).sendToTarget();
    }
}
