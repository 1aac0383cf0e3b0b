/*
 * Passes playback broadcasts to NowPlayingActivity. A queue change reloads the queue unless
 * cursorChanged is set, in which case the flag is cleared and exactly that one broadcast is
 * ignored. A metadata change resyncs the queue position.
 */
package com.pelrolix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NowPlayingReceiver extends BroadcastReceiver {
    final NowPlayingActivity activity;

    NowPlayingReceiver(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // In these unbraced if/else statements the first else belongs to the cursorChanged test
        // and the second to the queue-changed action test.
        if(intent.getAction().equals("com.pelrolix.musicmobi.pixi.musicplayer.queuechanged"))
            if(activity.cursorChanged)
                activity.cursorChanged = false;
            else
                activity.reloadQueue();
        else if(intent.getAction().equals("com.pelrolix.musicmobi.pixi.musicplayer.metachanged"))
            activity.syncQueuePosition();
    }
}
