/*
 * Runs the mini-player progress loop on the looper of the thread that created it: each message
 * with what 1 refreshes the bar and schedules the next message after the delay updateProgress
 * returns. The fragment is held through a weak reference, so a pending message does not keep the
 * fragment alive and is dropped once the fragment has been collected.
 */
package com.pelrolix.music.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MiniPlayerHandler extends Handler {
    private final WeakReference<MiniPlayerFragment> fragmentRef;

    public MiniPlayerHandler(MiniPlayerFragment fragment) {
        super();
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        MiniPlayerFragment fragment = fragmentRef.get();
        if (fragment == null) return;
        switch (msg.what) {
            case 1:
                long next = fragment.updateProgress();
                fragment.scheduleProgress(next);
                break;

            default:
                break;
        }
    }
}
