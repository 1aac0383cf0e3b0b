/*
 * Tests the service's MediaPlayerHandler reactions to audio-focus changes, including volume fades
 * over time, to media-server death, and to a scheduled pause message. Focus changes go to the
 * listener from the last focus request, and volumes are read from the shadow of the service's
 * MediaPlayer. advance() moves the looper clock so that fades and delayed retries run.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MediaPlayerHandler's messages: focus changes with volume fades, server death, sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class FocusAndErrorsTest extends ServiceTestBase {

    /**
     * The listener the service registered with its most recent focus request; the service requests
     * focus when it starts playing.
     */
    private AudioManager.OnAudioFocusChangeListener focus() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        return shadowOf(am).getLastAudioFocusRequest().listener;
    }

    /**
     * The left channel volume; the service's fades can be read from it.
     */
    private float volume() {
        return ((ShadowMediaPlayer) shadowOf(svc.player.player)).getLeftVolume();
    }

    @Test public void focusLossPausesAndOnlyTransientLossResumes() throws Exception {
        service.enqueue(new long[] {1, 2}, 1);
        // Ducking lowers the volume to 0.2 within a second but keeps playing.
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        advance(1000);
        assertEquals(0.2f, volume(), 0.001);
        assertTrue(service.isPlaying());

        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        // Regaining focus after a transient loss resumes playback and fades back up to full volume
        // within 2 s.
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(service.isPlaying());
        advance(2000);
        assertEquals(1.0f, volume(), 0.001);

        // After a permanent loss, a later gain does not resume playback.
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        advance(2000);
        assertFalse(service.isPlaying());
    }

    @Test public void serverDeathGetsANewPlayerThatMovesOnWhilePlaying() throws Exception {
        service.enqueue(new long[] {3, 4}, 1);
        MediaPlayer dead = svc.player.player;
        // Server death replaces the MediaPlayer at once, and the new one starts unprepared.
        shadowOf(dead).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertNotSame(dead, svc.player.player);
        assertFalse(svc.player.isPrepared());
        // While playing, the service moves on to the next track (id 4) and keeps playing after the
        // delay.
        advance(2000);
        assertEquals(4, service.getAudioId());
        assertTrue(service.isPlaying());

        service.pause();
        // The error goes to the current, replacement player, not to the dead one.
        shadowOf(svc.player.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        advance(2000);
        assertEquals(4, service.getAudioId()); // paused: the same track is opened again
        assertTrue(svc.player.isPrepared());
        assertFalse(service.isPlaying());
    }

    @Test public void scheduledTaskPauses() throws Exception {
        service.enqueue(new long[] {7}, 1);
        // Posting message code 7 to the service's handler stops playback, as the check shows.
        svc.mediaPlayerHandler.sendEmptyMessage(7);
        idle();
        assertFalse(service.isPlaying());
    }
}
