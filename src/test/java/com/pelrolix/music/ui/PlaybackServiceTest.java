package com.pelrolix.music.ui;

import android.preference.PreferenceManager;

import com.pelrolix.music.utils.AudioEffectUtils;
import com.pelrolix.music.utils.EffectConstants;
import com.pelrolix.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The service plays a queue from the media library, driven through MusicUtils. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest extends ServiceTestBase {

    @Test public void playsQueueWithNextPreviousSeekAndTrackEnd() throws Exception {
        service.enqueue(new long[] {1, 4, 6}, 1);
        idle();
        assertTrue(service.isPlaying());
        assertEquals("First Light", service.getTitle());
        assertEquals("Ada Lark", service.getArtist());
        assertEquals("Morning Lines", service.getAlbumName());
        assertEquals(185000, service.getDuration());
        assertEquals(1, MusicUtils.getCurrentAudioId());
        // Broadcasts are recorded as "action:title", so both state-change events must carry the
        // first track's title.
        assertTrue(broadcasts.contains("playstatechanged:First Light"));
        assertTrue(broadcasts.contains("metachanged:First Light"));

        service.next();
        assertEquals("Neon Avenue", service.getTitle());
        service.previous();
        assertEquals(0, service.getQueuePosition());
        // seekTo returns the position it reached.
        assertEquals(60000, service.seekTo(60000));
        advance(1000);
        // One simulated second later, the position is 61000 ms, within 50 ms.
        assertEquals(61000, service.getPosition(), 50);

        // 61000 + 125000 = 186000 ms passes First Light's 185000 ms length, so track 4 starts.
        advance(125000); // the track ends, the next one plays
        assertEquals(4, service.getAudioId());
        assertTrue(service.isPlaying());
        assertFalse(svc.wakeLock.isHeld());
    }

    @Test public void enqueueMoveAndRemoveKeepTheCurrentTrack() throws Exception {
        service.enqueue(new long[] {1, 2}, 1);
        service.enqueue(new long[] {7}, 3);
        service.enqueueNext(new long[] {5}, 0);
        service.enqueue(new long[] {3}, 2);
        // Traced: [1,2], then 7 is added at the end, 5 goes in after the current track, and 3 goes
        // in after the current track as well, giving [1,3,5,2,7].
        assertArrayEquals(new long[] {1, 3, 5, 2, 7}, service.getQueue());
        assertEquals(3, service.getIndexById(2));

        // Moving index 0 to 2 gives [3,5,1,2,7]; the playing track 1 follows to position 2.
        service.moveQueueItem(0, 2);
        assertArrayEquals(new long[] {3, 5, 1, 2, 7}, service.getQueue());
        assertEquals(2, service.getQueuePosition());
        // Moving index 4 to 0 gives [7,3,5,1,2], so the playing track is at position 3.
        service.moveQueueItem(4, 0);
        assertEquals(3, service.getQueuePosition());

        // Removes positions 0 through 1 and returns the count, 2, leaving [5,1,2] with track 1 at
        // position 1.
        assertEquals(2, service.removeQueueItemAt(0, 1));
        assertEquals(1, service.getQueuePosition());
        assertEquals(1, service.getAudioId());
        // removing the playing track moves on to the one after it, still playing
        assertEquals(1, service.removeQueueItemAt(1, 1));
        assertEquals(2, service.getAudioId());
        assertTrue(service.isPlaying());
        service.removeFromQueue(1);
        // One more removal leaves a single track; removing that one as well stops playback and
        // clears the audio id to -1.
        assertEquals(1, service.getQueueSize());
        service.removeFromQueue(0);
        assertFalse(service.isPlaying());
        assertEquals(-1, service.getAudioId());
        idle();
        // The emptied queue is broadcast with a null title.
        assertTrue(broadcasts.contains("queuechanged:null"));
    }

    @Test public void repeatModesAtTrackAndQueueEnd() throws Exception {
        service.enqueue(new long[] {8, 3}, 1);
        // Mode 1 repeats the current track; after 96 s, track 8 has ended and started again.
        service.setRepeatMode(1);
        advance(96000);
        assertEquals(8, service.getAudioId()); // the same track again
        assertTrue(service.isPlaying());

        service.setRepeatMode(2);
        service.next();
        // Mode 2 repeats the queue: track 3 ends within 177 s and playback wraps to track 8.
        advance(177000);
        assertEquals(8, service.getAudioId()); // the queue wraps
        assertTrue(service.isPlaying());

        service.setRepeatMode(0);
        service.next();
        advance(177000);
        assertFalse(service.isPlaying()); // stops after the last track
        assertEquals(3, service.getAudioId());
        // Even with repeat off and playback stopped at the end, an explicit next wraps to the
        // start.
        service.next(); // a forced next still wraps
        assertEquals(8, service.getAudioId());
    }

    @Test public void shufflePicksAnotherTrackAndPreviousGoesBack() throws Exception {
        service.enqueue(new long[] {1, 2, 3, 4, 5}, 1);
        service.setShuffleMode(1);
        service.next();
        int first = service.getQueuePosition();
        service.next();
        assertNotEquals(first, service.getQueuePosition());
        // previous goes back through the shuffle history to the position it recorded, not to the
        // neighbouring index.
        service.previous();
        assertEquals(first, service.getQueuePosition());
    }

    @Test public void playerStartAppliesTheEqualizerSwitchToItsOwnSession() throws Exception {
        // With the equalizer preference on, starting playback enables effects only for the
        // player's own audio session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eq_settings", true).commit();
        service.enqueue(new long[] {2, 3}, 1);
        int session = svc.player.getAudioSessionId();
        String pkg = app.getPackageName();
        assertTrue(AudioEffectUtils.getBoolean(app, pkg, session, EffectConstants.global_enabled));
        assertFalse(AudioEffectUtils.getBoolean(app, pkg, session + 1, EffectConstants.global_enabled));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eq_settings", false).commit();
        service.pause();
        // The preference is read again on each start, so pausing and playing applies the
        // switched-off value.
        service.play();
        assertFalse(AudioEffectUtils.getBoolean(app, pkg, session, EffectConstants.global_enabled));
    }

    @Test public void stopsItselfOnlyWhenIdleAndUnbound() throws Exception {
        service.enqueue(new long[] {6, 7}, 1);
        MusicUtils.unbindFromService(token);
        assertNull(MusicUtils.service);
        // Unbinding only clears the client side; onUnbind is called by hand to tell the service it
        // has no clients left.
        svc.onUnbind(null); // what Android does when the last client goes
        advance(61000);
        // Playing keeps it alive past 61 s; once paused, the same wait makes it call stopSelf.
        assertFalse(shadowOf(svc).isStoppedBySelf()); // still playing
        service.pause();
        advance(61000);
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }
}
