/*
 * Shows the music service's current play queue inside a hosted fragment and lets the user reorder,
 * remove or save its tracks. A QueueAdapter backed by a QueueCursor over the bound service holds
 * the list. Binding in onCreate leads to onServiceConnected, which loads it. The drag-sort
 * callbacks drop and remove edit that cursor in place and then reread the playing index. Whenever
 * the queue turns out empty, or the service disconnects, the activity finishes.
 */
package com.pelrolix.music.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CursorAdapter;

import com.mobeta.android.dslv.DragSortListView;
import com.pelrolix.music.R;
import com.pelrolix.music.remote.CursorAdapterProvider;
import com.pelrolix.music.utils.MusicUtils;
import com.pelrolix.music.utils.PlaylistChooser;
import com.pelrolix.music.utils.QueueCursor;
import com.pelrolix.music.utils.ServiceToken;

public class NowPlayingActivity extends AppCompatActivity  implements
        ServiceConnection, DragSortListView.DropListener, DragSortListView.RemoveListener, CursorAdapterProvider {
    /**
     * Set to true by drop and remove; nothing in this class resets it.
     */
    boolean cursorChanged = false;
    private ServiceToken serviceToken;
    private NowPlayingFragment mainFragment;
    private QueueAdapter queueAdapter;
    /**
     * Built with a reference to this activity; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new NowPlayingReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);

        // Created before binding, so reloadQueue always has an adapter to fill when
        // onServiceConnected fires.
        queueAdapter = new QueueAdapter(this, R.layout.edit_track_list_item);

        // On first launch a new fragment is added under the tag "main"; after recreation the
        // fragment manager restores it, so it is looked up by that tag instead of being added
        // twice.
        if (savedInstanceState == null) {
            mainFragment = NowPlayingFragment.newInstance(true, null);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_pane, mainFragment, "main")
                    .commit();
        } else {
            mainFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentByTag("main");
        }
        // The queue is not read here; it is loaded once the connection callback arrives.
        serviceToken = MusicUtils.bindToService(this, this);
        // The receiver is told about both track changes and queue changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelrolix.musicmobi.pixi.musicplayer.metachanged");
        filter.addAction("com.pelrolix.musicmobi.pixi.musicplayer.queuechanged");
        registerReceiver(receiver, new IntentFilter(filter));

        getSupportActionBar().setLogo(R.drawable.ic_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Undoes the binding and receiver registration made in onCreate.
        MusicUtils.unbindFromService(serviceToken);
        unregisterReceiver(receiver);
        queueAdapter = null;




        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        reloadQueue();
    }

    /**
     * Builds a fresh cursor from the service on every call. An empty queue closes that cursor and
     * finishes the activity; otherwise changeCursor swaps it in and closes the previous one. The
     * position is resynced in both branches, and the fragment is refreshed even when the service
     * is not bound.
     */
    final void reloadQueue() {
        if (MusicUtils.service != null) {
            final Cursor cursor = new QueueCursor(MusicUtils.service, QueueProjection.COLUMNS);
            if (cursor.getCount() == 0) {
                cursor.close();
                finish();
            } else {
                queueAdapter.changeCursor(cursor);
            }
            syncQueuePosition();
        }
        mainFragment.refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Without the service there is no queue to show, so the screen closes.
        finish();
    }

    @Override
    public void drop(int from, int to) { //move
        cursorChanged = true;
        QueueCursor cursor = (QueueCursor) queueAdapter.getCursor();
        cursor.moveItem(from, to);
        if(cursor.getCount() == 0)
            finish();
        else
            syncQueuePosition();
    }

    @Override
    public void remove(int which) { //remove
        // Deletes the track at that list index from the adapter's cursor.
        cursorChanged = true;
        QueueCursor cursor = (QueueCursor) queueAdapter.getCursor();
        cursor.removeItem(which);

        // Removing the last track leaves an empty queue, so the activity finishes instead of
        // syncing.
        if(cursor.getCount() == 0)
            finish();
        else
            syncQueuePosition();

    }

    /**
     * Copies the service's current queue index into the adapter; does nothing while unbound, and a
     * RemoteException leaves the previously set position unchanged.
     */
    final void syncQueuePosition(){
        if (MusicUtils.service != null) {
            try {
                int pos = MusicUtils.service.getQueuePosition();
                queueAdapter.setCurrentPosition(pos);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        return queueAdapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.now_playing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.add_to_playlist:
                // Track IDs come from the adapter's current cursor, so the playlist receives the
                // queue as currently edited; any exception is swallowed and the item still counts
                // as handled.
                try {
                    new PlaylistChooser(this, getSupportFragmentManager(), MusicUtils.getTrackIds(queueAdapter.getCursor())).show();
                } catch (Exception ignore){}
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }
}
