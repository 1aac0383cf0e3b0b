/*
 * Runs the playback service's deferred work on one handler: track completion, wakelock release,
 * media server recovery, audio focus changes and two volume fades. Focus loss pauses and records
 * whether the loss was transient, so a later gain can resume playback. A duckable loss fades the
 * volume down and a gain fades it back up, each fade re-posting itself every 10 ms.
 */
package com.pelrolix.music.ui;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrolix.music.utils.MusicUtils;

class MediaPlayerHandler extends Handler {
	
	final MediaPlaybackService service;
	
	/**
	 * The current fade level, shared by both fades, so each fade starts from wherever the other
	 * one stopped.
	 */
	float volume = 1.0f;

	MediaPlayerHandler(MediaPlaybackService svc) {
		this.service = svc;
	}

    @Override
    public void handleMessage(Message msg) {
        MusicUtils.debugLog("mMediaplayerHandler.handleMessage " + msg.what);
        switch (msg.what) {
        case 1 : // track ended
            // Repeat mode 1 replays the same track; any other mode advances with next(false),
            // unlike the true passed for user skips.
            if (service.repeatMode == 1) {
            	service.seekTo(0L);
            	service.play();
            } else {
            	service.next(false);
            }
            break;

        case 2 : // release the temporary wakelock
    		service.wakeLock.release();
            break;
            
		case 3 : // media server died
			// After the server died, a service flagged as supposed to be playing skips ahead;
			// otherwise it reopens the current track.
			if (service.isSupposedToBePlaying) {
				service.next(true);
			} else {
				service.openCurrent();
			}
			break;

        case 4: // audio focus change
            switch (msg.arg1) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS");
                    if(service.isPlaying()) {
                        service.pausedByTransientLossOfFocus = false;
                    }
                    service.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    if(service.isPlaying()) {
                    	service.pausedByTransientLossOfFocus = true;
                    }
                    service.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                	// Cancelling pending fade-up steps first keeps the two fades from running at
                	// the same time.
                	service.mediaPlayerHandler.removeMessages(6);
                	service.mediaPlayerHandler.sendEmptyMessage(5);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_GAIN");
                    if(!service.isPlaying() && service.pausedByTransientLossOfFocus) {
                        service.pausedByTransientLossOfFocus = false;
                        // After a transient pause, playback resumes from silence; otherwise the
                        // volume just fades back up.
                        volume = 0f;
                        service.player.setVolume(volume);
                        service.play();
                    } else {
                    	service.mediaPlayerHandler.removeMessages(5);
                    	service.mediaPlayerHandler.sendEmptyMessage(6);
                    }
                    break;
                default:
                    Log.e("MediaPlaybackService", "Unknown audio focus change code");
            }
            break;
            
        case 5: // fade down
            // Starting from 1.0 with 0.05 steps, the level reaches the 0.2 floor in about 16
            // steps, roughly 160 ms.
            volume -= .05f;
            if (volume > .2f) {
                service.mediaPlayerHandler.sendEmptyMessageDelayed(5, 10);
            } else {
                volume = .2f;
            }
            service.player.setVolume(volume);
            break;
            
        case 6: // fade up
            // Starting from the 0.2 floor, 0.01 steps take about 80 steps, roughly 800 ms, to
            // reach full volume.
            volume += .01f;
            if (volume < 1.0f) {
                service.mediaPlayerHandler.sendEmptyMessageDelayed(6, 10);
            } else {
                volume = 1.0f;
            }
            service.player.setVolume(volume);
            break;

        case 7:
        	service.handleScheduledTask();
            break;

        default:
            break;
        }
    }
}
