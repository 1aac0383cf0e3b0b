package com.pelrolix.music.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.utils.MusicUtils;
import com.pelrolix.music.utils.ServiceToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.PlaybackHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12: the service plays a queue from the media library, driven through MusicUtils. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    MediaPlaybackService svc;
    MusicPlayerService service;
    ServiceToken token;
    final List<String> broadcasts = new ArrayList<>();

    @Before public void bind() {
        Application app = RuntimeEnvironment.getApplication();
        svc = PlaybackHost.start();
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.QUEUE_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction().replaceAll(".*\\.", "") + ":" + i.getStringExtra("track"));
            }
        }, filter);
        token = MusicUtils.bindToService(app, null);
        idle();
        service = MusicUtils.service;
    }

    @After public void unbind() {
        MusicUtils.unbindFromService(token);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test public void playsQueueWithNextPreviousSeekAndTrackEnd() throws Exception {
        service.enqueue(new long[] {1, 4, 6}, 1);
        idle();
        assertTrue(service.isPlaying());
        assertEquals("First Light", service.getTitle());
        assertEquals("Ada Lark", service.getArtist());
        assertEquals("Morning Lines", service.getAlbumName());
        assertEquals(185000, service.getDuration());
        assertEquals(1, MusicUtils.getCurrentAudioId());
        assertTrue(broadcasts.contains("playstatechanged:First Light"));
        assertTrue(broadcasts.contains("metachanged:First Light"));

        service.next();
        assertEquals("Neon Avenue", service.getTitle());
        service.previous();
        assertEquals(0, service.getQueuePosition());
        assertEquals(60000, service.seekTo(60000));
        advance(1000);
        assertEquals(61000, service.getPosition(), 50);

        advance(125000); // the track ends, the next one plays
        assertEquals(4, service.getAudioId());
        assertTrue(service.isPlaying());
        assertFalse(svc.wakeLock.isHeld());
    }
}
