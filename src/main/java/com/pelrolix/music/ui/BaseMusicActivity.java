package com.pelrolix.music.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;

import com.pelrolix.music.utils.MusicUtils;
import com.pelrolix.music.utils.ServiceToken;

/**
 * Hosts track pages: binds to the playback service for its lifetime and runs the pages' play and
 * enqueue actions on it.
 */
public abstract class BaseMusicActivity extends AppCompatActivity implements ServiceConnection {
    private ServiceToken serviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onDestroy() {
        MusicUtils.unbindFromService(serviceToken);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Replaces the queue with the list and plays it from position; shuffle turns shuffle mode on
     * and starts at a random track, otherwise shuffle is off.
     */
    public void playTracks(long[] list, int position, boolean shuffle) {
        if (MusicUtils.service == null || list == null || list.length == 0) return;
        try {
            MusicUtils.service.setShuffleMode(shuffle ? 1 : 0);
            MusicUtils.service.enqueue(list, 1);
            if (shuffle) position = new RandomPicker().nextRandom(list.length);
            if (position > 0) MusicUtils.service.setQueuePosition(position);
        } catch (RemoteException e) {
        }
    }

    /** Adds the list at the end of the queue. */
    public void enqueueTracks(long[] list) {
        if (MusicUtils.service == null) return;
        try {
            MusicUtils.service.enqueue(list, 3);
        } catch (RemoteException e) {
        }
    }
}
