/*
 * Wraps one MediaPlayer for the service. openFile prepares a path or content URI synchronously,
 * start plays and opens an audio effect session, and stop or release tear the player down. The
 * completion and error listeners post to the handler given to setHandler, so setHandler must be
 * called before playback ends or fails.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import com.pelrolix.music.utils.AudioEffectUtils;
import com.pelrolix.music.utils.EffectConstants;
import com.pelrolix.music.utils.MusicUtils;

import java.io.IOException;

class MultiPlayer {

	final MediaPlaybackService service;
    MediaPlayer player;
    Handler handler;
    /**
     * True only after a successful openFile; stop and the server-death recovery set it back to
     * false.
     */
    boolean prepared;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;

    public MultiPlayer(MediaPlaybackService svc) {
    	this.service = svc;
        player = new MediaPlayer();
        prepared = false;
        completionListener = new CompletionListener(this);
        errorListener = new ErrorListener(this);
        
        player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
    }

	public void openFile(String path) {
        try {
            // Reset returns the player to idle, so a new data source can be set even while another
            // one is loaded.
            player.reset();
            player.setOnPreparedListener(null);
            if (path.startsWith("content://")) {
                player.setDataSource(service, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC); 
            // Prepares on the calling thread; an IOException or IllegalArgumentException leaves
            // prepared false, and any other exception passes to the caller.
            player.prepare();
        } catch (IOException ex) {
        	prepared = false;
            return;
        } catch (IllegalArgumentException ex) {
        	prepared = false;
            return;
        }
        // Listeners are attached only after a successful prepare.
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        prepared = true;

    }

    public boolean isPrepared() {
    	return prepared;
    }

    public void start() {
    	MusicUtils.logStackTrace(new Exception("MultiPlayer.start called"));
        player.start();
        Context context = service.getBaseContext();
        String packageName = service.getPackageName();
        int audioSessionId = player.getAudioSessionId();
		AudioEffectUtils.openSession(context, packageName, audioSessionId);
		// Whether the equaliser is on comes from the eq_settings preference, which counts as off
		// when unset.
		boolean  eqEnabled = service.preferences.getBoolean("eq_settings", false);
		AudioEffectUtils.applySetting(context, packageName, audioSessionId, EffectConstants.global_enabled, eqEnabled);
    }

    public void stop() {
        player.reset();
        prepared = false;
		AudioEffectUtils.closeSession(service.getBaseContext(), service.getPackageName(), getAudioSessionId());
    }

    /* 
     * Releases resources associated with this MediaPlayer object. 
     */
    public void release() {
    	stop();
        player.release();
    }
    
    public void pause() {
        player.pause();
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * Returns the duration of the file in milliseconds.
     */
    public long getDuration() {
        return player.getDuration();
    }


    /**
     * Returns the current playback position in milliseconds
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * @param whereto the position in milliseconds from the start to seek to
     * @return the requested position in milliseconds
     */
    public long seekTo(long whereto) {
        // The cast keeps only the low 32 bits, so positions past about 24.8 days in milliseconds
        // wrap; the method returns the requested value, not the player's position.
        player.seekTo((int) whereto);
        return whereto;
    }

	public void setVolume(float vol) {
		player.setVolume(vol, vol);
	}

	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}
}
