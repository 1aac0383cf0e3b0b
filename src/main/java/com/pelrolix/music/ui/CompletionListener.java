package com.pelrolix.music.ui;

import android.media.MediaPlayer;

/**
 * On track end it hands off to the service handler while holding a wakelock.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    
	final MultiPlayer multiPlayer;

	CompletionListener(MultiPlayer multiPlayer) {
    	this.multiPlayer = multiPlayer;
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
        // Acquire a temporary wakelock. It is released when message 2
        // is processed, but just in case, put a timeout on it.
    	multiPlayer.service.wakeLock.acquire(30000);
    	// Queued before message 2, so track-ended handling runs while the lock is held.
    	// ServiceStopHandler also waits while message 1 is pending.
    	multiPlayer.handler.sendEmptyMessage(1);
    	multiPlayer.handler.sendEmptyMessage(2);
    }
}
