/*
 * Shows the mini-player footer: play/pause button, track title, album name, album art and a
 * progress bar; tapping the footer opens or closes the sliding panel. Its state comes from the
 * MusicPlayerService of the host activity, which must implement ServiceProvider. While playing,
 * MiniPlayerHandler messages with what 1 drive a loop: updateProgress redraws the bar and returns
 * the wait until the next whole second, and scheduleProgress posts the next message. Pausing or
 * losing the view removes pending messages, and updateUi, refreshQueue and refreshState all redraw
 * from the service.
 */
package com.pelrolix.music.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.ServiceProvider;
import com.pelrolix.music.ui.widgets.SlidingUpPanelLayout;
import com.pelrolix.music.utils.MusicUtils;

import java.io.File;

/**
 * This fragment manages the mini-player footer in the user interface.
 * <p/>
 * This object also implements OnClickListener for the Play/Pause button.
 */
public class MiniPlayerFragment extends Fragment implements View.OnClickListener {

    public final static String TAG = MiniPlayerFragment.class.getSimpleName();

    /**
     * The handler holds this fragment weakly; message what 1 means "refresh progress and schedule
     * again".
     */
    private final MiniPlayerHandler mHandler = new MiniPlayerHandler(this);
    private ImageView mMiniplayerButton;
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView thumbnail;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mini_player, container, false);

        mMiniplayerButton = (ImageView) v.findViewById(R.id.mini_player_button);
        thumbnail =  (ImageView) v.findViewById(R.id.thumbnail);
        mTitle = (TextView) v.findViewById(R.id.track_pager_title_text);
        mSubtitle = (TextView) v.findViewById(R.id.subtitle);
        mMiniplayerButton.setOnClickListener(this);
        v.findViewById(R.id.mini_player_root_view).setOnClickListener(this);
        mProgressBar =(ProgressBar)v.findViewById(R.id.mini_player_progress);
        // The bar counts thousandths of the track, so 1000 means the end.
        mProgressBar.setMax(1000);
        mProgressBar.setProgress(0);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending progress message stops the loop, so no update runs against views
        // that no longer exist.
        mHandler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mini_player_root_view: {
                // Casts the activity to ServiceProvider, so the host activity must implement it.
                SlidingUpPanelLayout panel = ((ServiceProvider) getActivity()).getSlidingPanel();
                if(!panel.isExpanded()) {
                    panel.expandPanel();
                } else {
                    panel.collapsePanel();
                }
                break;
            }
            case R.id.mini_player_button:
                onPlayPause();
                break;
        }
    }

    private void onPlayPause(){
        // With no bound service the tap does nothing; a RemoteException is swallowed, which also
        // skips updateUi.
        MusicPlayerService service = ((ServiceProvider) getActivity()).getPlayerService();
        try {
            if(service != null) {
                if (service.isPlaying()) {
                    service.pause();
                    // After a pause, the pending message is dropped and the bar is drawn once at
                    // the paused position.
                    mHandler.removeMessages(1);
                    updateProgress();
                } else {
                    service.play();
                    // A delay of 0 posts the first progress message at once, which starts the
                    // loop.
                    scheduleProgress(0);
                }
                updateUi();
            }
        } catch (RemoteException ex) {
        }

    }

    private MusicPlayerService getPlayer() {
        return ((ServiceProvider) getActivity()).getPlayerService();
    }

    public void updateUi(){
        // Nothing is drawn while detached, while finishing, or before the service is available.
        if(getActivity() == null || getActivity().isFinishing() || getPlayer() == null) return;
        try {
            if (getPlayer().isPlaying()) {
                mMiniplayerButton.setImageResource(R.drawable.btn_playback_ic_pause);
                scheduleProgress(0);
            } else {
                mMiniplayerButton.setImageResource(R.drawable.btn_playback_ic_play);
                mHandler.removeMessages(1);
                updateProgress();
            }
            long albumId = getPlayer().getAlbumId();

            String title = getPlayer().getTitle();
            String album = getPlayer().getAlbumName();
            App.getImageLoader()
                    .load(new File(MusicUtils.albumArtDirectory, ""+albumId))
                    .placeholder(R.drawable.albumart_mp_unknown)
                    .error(R.drawable.albumart_mp_unknown)
                    .into(thumbnail);

            // Null title or album text from the service is shown as empty text.
            if (title == null) title = "";
            if (album == null) album = "";

            mTitle.setText(title);
            mSubtitle.setText(album);
        }catch (RemoteException ex){}

    }

    public void onRefresh() {

    }

    /**
     * Update the progress bar.
     *
     * @return the delay used to schedule the next refresh.
     */
    final long updateProgress() {
        // Returns 0 when there is no activity or player, and also after a RemoteException.
        if(getActivity() == null || getActivity().isFinishing() || getPlayer() == null) return 0;
        long delay;
        try {
            long position = getPlayer().getPosition();
            long duration = getPlayer().getDuration();
            // wait until the next full second of playback
            delay = 1000 - position % 1000;
            // A negative position or a duration of zero or less resets the bar to empty.
            if (position >= 0 && duration > 0) {
                // Example: position 30000 and duration 120000 give 30000 * 1000 / 120000 = 250, a
                // quarter of the bar; multiplying before dividing keeps the fraction.
                mProgressBar.setProgress((int) (position * 1000 / duration));
            } else {
                mProgressBar.setProgress(0);
            }
        }catch (RemoteException ex){
            return 0;
        }
        return delay;
    }

    public void scheduleProgress(long delay) {
        if(getActivity() == null || getActivity().isFinishing() || getPlayer() == null) return;
        try {
            // Messages are only posted while playing, so the loop ends on its own once playback
            // stops.
            if(getPlayer().isPlaying()){
                Message msg = mHandler.obtainMessage(1);
                // Any queued message is removed before sending, so at most one progress message is
                // pending at a time.
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }catch (Exception ex){
        }
    }

    public void refreshQueue() {
        updateUi();
    }

    public void refreshState() {
        updateUi();
    }

}
