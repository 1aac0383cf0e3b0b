/*
 * Shows the state of the service reached through MusicUtils.service and sends the user's actions
 * back to it. refresh is the one update path: it runs on start, after each click and on every meta
 * or play-state broadcast. It syncs the labels, the pager size and page, then calls run, which
 * reposts itself on the seek bar about once a second while playing. Pager swipes, queue clicks and
 * user seek-bar moves become setQueuePosition and seekTo calls. Each remote call swallows
 * RemoteException, so a failed call leaves the view as it was.
 */
package com.pelrolix.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.pelrolix.music.R;
import com.pelrolix.music.remote.CursorAdapterProvider;
import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.utils.MusicUtils;

/**
 * The now-playing view: the art pager (one page per queue position), title, artist and album,
 * the seek bar and the playback buttons; with "queue" set and a host that is a
 * CursorAdapterProvider, also the queue list, which the host edits when it is a drop or remove
 * listener.
 */
public class NowPlayingFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, Runnable {
    /**
     * These views stay null until onCreateView; refresh and run check getView() before touching
     * them.
     */
    private TextView title, artist, album;
    private ImageButton playButton;
    private Button shuffleButton, repeatButton;
    private SeekBar seekBar;
    private ViewPager artPager;
    private PageFragmentAdapter pageAdapter;
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts redraw the view only while
     * it is started.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /** showQueue adds the host's queue list; args, when given, are kept as the arguments. */
    public static NowPlayingFragment newInstance(boolean showQueue, Bundle args) {
        NowPlayingFragment fragment = new NowPlayingFragment();
        // A bundle passed in is changed in place and becomes the fragment's own arguments.
        if (args == null) args = new Bundle();
        args.putBoolean("queue", showQueue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_now_playing, container, false);
        title = (TextView) v.findViewById(R.id.np_title);
        artist = (TextView) v.findViewById(R.id.np_artist);
        album = (TextView) v.findViewById(R.id.np_album);
        playButton = (ImageButton) v.findViewById(R.id.np_play);
        shuffleButton = (Button) v.findViewById(R.id.np_shuffle);
        repeatButton = (Button) v.findViewById(R.id.np_repeat);
        seekBar = (SeekBar) v.findViewById(R.id.np_seek);
        for (View button : new View[]{playButton, shuffleButton, repeatButton,
                v.findViewById(R.id.np_previous), v.findViewById(R.id.np_next)}) {
            button.setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(this);

        // The art pages are nested inside this fragment, so they use the child fragment manager.
        pageAdapter = new PageFragmentAdapter(getChildFragmentManager());
        artPager = (ViewPager) v.findViewById(R.id.art_pager);
        artPager.setAdapter(pageAdapter);
        artPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe to another page plays that queue position.
                try {
                    // refresh moves the pager with setCurrentItem, which also fires this listener;
                    // the equality check keeps that from restarting the current track.
                    if (MusicUtils.service != null && MusicUtils.service.getQueuePosition() != position) {
                        MusicUtils.service.setQueuePosition(position);
                    }
                } catch (RemoteException e) {
                }
            }
        });

        // getArguments() is expected to hold the "queue" flag set by newInstance.
        if (getArguments().getBoolean("queue") && getActivity() instanceof CursorAdapterProvider) {
            DragSortListView list = (DragSortListView) v.findViewById(R.id.np_queue);
            // The host supplies the adapter, so the rows and their order are the host's.
            list.setAdapter(((CursorAdapterProvider) getActivity()).getCursorAdapter());
            if (getActivity() instanceof DragSortListView.DropListener) {
                list.setDropListener((DragSortListView.DropListener) getActivity());
            }
            if (getActivity() instanceof DragSortListView.RemoveListener) {
                list.setRemoveListener((DragSortListView.RemoveListener) getActivity());
            }
            list.setOnItemClickListener(this);
            list.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        getActivity().registerReceiver(receiver, filter);
        refresh();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(receiver);
        // Cancels the pending seek-bar repost so run stops after the fragment is stopped.
        seekBar.removeCallbacks(this);
        super.onStop();
    }

    /** Shows the service's current track, state and modes; does nothing until both exist. */
    public void refresh() {
        MusicPlayerService service = MusicUtils.service;
        if (service == null || getView() == null) return;
        try {
            title.setText(service.getTitle());
            artist.setText(service.getArtist());
            album.setText(service.getAlbumName());
            playButton.setImageResource(service.isPlaying()
                    ? R.drawable.btn_playback_ic_pause : R.drawable.btn_playback_ic_play);
            shuffleButton.setText(service.getShuffleMode() == 1 ? R.string.shuffle_on : R.string.shuffle_off);
            int repeat = service.getRepeatMode();
            repeatButton.setText(repeat == 1 ? R.string.repeat_current : repeat == 2 ? R.string.repeat_all : R.string.repeat_off);
            int size = service.getQueueSize();
            // The pager gets one page per queue item and is told of a change only when the size
            // differs.
            if (size != pageAdapter.getCount()) {
                pageAdapter.setCount(size);
                pageAdapter.notifyDataSetChanged();
            }
            int position = service.getQueuePosition();
            // A position of -1 (no current track) leaves the pager where it is.
            if (position >= 0 && position != artPager.getCurrentItem()) {
                artPager.setCurrentItem(position, false);
            }
        } catch (RemoteException e) {
        }
        // Runs even after a failed remote call, so the seek bar keeps updating.
        run();
    }

    /** Moves the seek bar to the playing position, again each second while playing. */
    @Override
    public void run() {
        // Dropping any pending post first keeps the calls from refresh and from the post itself
        // from running two loops.
        seekBar.removeCallbacks(this);
        MusicPlayerService service = MusicUtils.service;
        if (service == null || getView() == null) return;
        try {
            long duration = service.getDuration();
            long position = service.getPosition();
            // Progress is in thousandths of the track, the scale onProgressChanged maps back;
            // 30000 ms of 240000 ms gives 125.
            seekBar.setProgress(duration > 0 && position >= 0 ? (int) (position * 1000 / duration) : 0);
            // The delay lands on the next whole second of the track: at 30400 ms, the next update
            // comes after 600 ms.
            if (service.isPlaying()) seekBar.postDelayed(this, 1000 - position % 1000);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onClick(View v) {
        MusicPlayerService service = MusicUtils.service;
        if (service == null) return;
        try {
            switch (v.getId()) {
                case R.id.np_play:
                    if (service.isPlaying()) service.pause();
                    else service.play();
                    break;
                case R.id.np_previous:
                    service.previous();
                    break;
                case R.id.np_next:
                    service.next();
                    break;
                case R.id.np_shuffle:
                    // Toggles between 0 and 1, the same as the service's toggleshuffle command.
                    service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0);
                    break;
                case R.id.np_repeat:
                    // off, all, current track, as the service's cyclerepeat command goes
                    int repeat = service.getRepeatMode();
                    service.setRepeatMode(repeat == 0 ? 2 : repeat == 2 ? 1 : 0);
                    break;
            }
        } catch (RemoteException e) {
        }
        // Refreshes at once instead of waiting for a broadcast from the service.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row position is used directly as the queue position, so the host's rows must be
            // in queue order.
            if (MusicUtils.service != null) MusicUtils.service.setQueuePosition(position);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress set by run is not from the user, so only drags by the user seek.
        if (!fromUser || MusicUtils.service == null) return;
        try {
            // Multiplying before dividing keeps the precision; progress 500 of a 240000 ms track
            // seeks to 120000.
            MusicUtils.service.seekTo(MusicUtils.service.getDuration() * progress / 1000);
        } catch (RemoteException e) {
        }
    }

    /**
     * Seeking already happens in onProgressChanged on each user move, so the start and end of a
     * touch need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
