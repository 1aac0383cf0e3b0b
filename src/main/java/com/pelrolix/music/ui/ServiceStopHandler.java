/*
 * Stops the service only when it is idle: not playing, not paused by a transient focus loss, not
 * in use, and with no track-ended message pending.
 */
package com.pelrolix.music.ui;

import android.os.Handler;
import android.os.Message;

class ServiceStopHandler extends Handler {
	
	final MediaPlaybackService service;

	ServiceStopHandler(MediaPlaybackService svc) {
		this.service = svc;
	}

    @Override
    public void handleMessage(Message msg) {
        if (service.isPlaying() || service.pausedByTransientLossOfFocus || service.serviceInUse) {
            return;
        }
        // a pending track-ended message keeps the service alive
        if (service.mediaPlayerHandler.hasMessages(1)) {
            return;
        }
        
        service.stopPlayback(true);
        // stopSelf with a start id does nothing if a newer start command has arrived since then.
        service.stopSelf(service.serviceStartId);
    }
}
