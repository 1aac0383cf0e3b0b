package com.pelrolix.music.ui;

import android.content.Intent;

import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.MusicPlayerServiceStub;
import com.pelrolix.music.remote.PlayerServiceProxy;
import com.pelrolix.music.utils.MusicUtils;
import com.pelrolix.music.utils.ServiceToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Clients drive the service through the binder, in process and across the wire. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends ServiceTestBase {

    @Test public void proxyCarriesEveryKindOfCallAcrossTheWire() throws Exception {
        // The proxy sends each call through the binder from onBind, unlike the in-process stub the
        // base class uses.
        MusicPlayerService remote = new PlayerServiceProxy(svc.onBind(new Intent()));
        remote.enqueue(new long[] {4, 5, 1}, 1);
        assertTrue(remote.isPlaying());
        // The playback state reads 1 while playing, 2 after pause and 0 after stop.
        assertEquals(1, remote.getPlaybackState());
        assertEquals("Neon Avenue", remote.getTitle());
        assertEquals("Brass Orbit", remote.getArtist());
        assertEquals("Night Shift", remote.getAlbumName());
        assertEquals(svc.getAlbumId(), remote.getAlbumId());
        assertEquals("/sdcard/Music/Brass Orbit/Night Shift/01 Neon Avenue.mp3", remote.getPath());
        assertEquals(241000, remote.getDuration());
        assertEquals(30000, remote.seekTo(30000));
        idle();
        assertEquals(30000, remote.getPosition());

        remote.enqueueNext(new long[] {2}, 0);
        // enqueueNext puts track 2 right after the playing track 4.
        assertArrayEquals(new long[] {4, 2, 5, 1}, remote.getQueue());
        // Moving index 3 to 0 gives [1,4,2,5]; the playing track 4 is now at position 1.
        remote.moveQueueItem(3, 0);
        assertEquals(1, remote.getQueuePosition());
        assertEquals(2, remote.getIndexById(2));
        // Removing positions 2 through 3 drops 2 and 5, returns 2 and leaves [1,4].
        assertEquals(2, remote.removeQueueItemAt(2, 3));
        remote.setQueuePosition(0);
        assertEquals(1, remote.getTrackId());
        remote.next();
        assertEquals(4, remote.getAudioId());
        remote.previous();
        remote.removeFromQueue(1);
        assertEquals(1, remote.getQueueSize());

        remote.setShuffleMode(1);
        remote.setRepeatMode(2);
        assertEquals(1, remote.getShuffleMode());
        assertEquals(2, remote.getRepeatMode());
        // Track 1 (185000 ms) reports as fully buffered: 100 percent, with the buffered position
        // equal to its length.
        assertEquals(100, remote.getBufferPercent());
        assertEquals(185000, remote.getBufferedPosition());
        remote.pause();
        assertEquals(2, remote.getPlaybackState());
        remote.stop();
        assertEquals(0, remote.getPlaybackState());
        // setDataSource plays a path directly, and the metadata comes from that file.
        remote.setDataSource("/sdcard/Music/Cora Vale/Open Fields/02 Stone Path.mp3");
        assertEquals("Stone Path", remote.getTitle());
    }

    @Test public void inProcessBindingHandsOutTheStubUntilTheLastClientGoes() throws Exception {
        assertTrue(service instanceof MusicPlayerServiceStub);
        // asInterface hands back the same stub that onBind(null) returns, and null for a null
        // binder.
        assertSame(service, MusicPlayerServiceStub.asInterface(svc.onBind(null)));
        assertNull(MusicPlayerServiceStub.asInterface(null));
        // No track is queued, so the current album id is -1.
        assertEquals(-1, MusicUtils.getCurrentAlbumId());
        ServiceToken second = MusicUtils.bindToService(app, null);
        idle();
        // With a second token still bound, unbinding the first keeps MusicUtils.service set; only
        // the last unbind clears it.
        MusicUtils.unbindFromService(token);
        assertNotNull(MusicUtils.service);
        MusicUtils.unbindFromService(second);
        assertNull(MusicUtils.service);
    }
}
