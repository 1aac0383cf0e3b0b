/*
 * Gives each test an application and a playback service started through PlaybackHost and bound
 * through MusicUtils, the way the screens bind. It also logs the service's meta, queue and
 * playstate broadcasts in the order sent. idle(), advance() and send() run work posted to the main
 * looper, so a test can assert right after it acts.
 */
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.PlaybackHost;

import static org.robolectric.Shadows.shadowOf;

/** Binds to the real service through MusicUtils, as the app's screens do; records its broadcasts. */
abstract class ServiceTestBase {
    Application app;
    MediaPlaybackService svc;
    MusicPlayerService service;
    ServiceToken token;
    /** "metachanged:<track>" and so on, in the order sent. */
    final List<String> broadcasts = new ArrayList<>();

    @Before public void bind() {
        app = RuntimeEnvironment.getApplication();
        svc = PlaybackHost.start();
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.QUEUE_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                // The regex drops everything up to the last dot of the action, so an action ending
                // in ".metachanged" with track "X" is logged as "metachanged:X".
                broadcasts.add(i.getAction().replaceAll(".*\\.", "") + ":" + i.getStringExtra("track"));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        token = MusicUtils.bindToService(app, null);
        // The bind is completed by this idle, and only after it is MusicUtils.service read.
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
        // Moves the paused main-looper clock forward by ms and runs the tasks that fall due in
        // that time, which drives delayed updates such as progress bars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void send(String action, String command) {
        // Sends the command as an extra on the given action, and idles so that receivers have
        // handled it before this returns.
        app.sendBroadcast(new Intent(action).putExtra("command", command));
        idle();
    }
}
