/*
 * Recovers from a dead media server by replacing the player and asking the handler to reopen or
 * skip after a delay; any other error is only logged.
 */
package com.pelrolix.music.ui;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {
	
	final MultiPlayer multiPlayer;

	ErrorListener(MultiPlayer multiPlayer) {
		this.multiPlayer = multiPlayer;
	    
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        	multiPlayer.prepared = false;
            multiPlayer.player.release();
            multiPlayer.player = new MediaPlayer();
            multiPlayer.player.setWakeMode(multiPlayer.service, PowerManager.PARTIAL_WAKE_LOCK);
            // Message 3 is posted two seconds later; the new player gets its listeners only when
            // openFile next succeeds.
            multiPlayer.handler.sendMessageDelayed(multiPlayer.handler.obtainMessage(3), 2000);
            return true;
        default:
            Log.d("MultiPlayer", "Error: " + what + "," + extra);
            break;
        }
        // Returning false lets MediaPlayer go on to call the completion listener for an unhandled
        // error.
        return false;
    }
}
