/*
 * Plays one audio URI in a small screen. onCreate shows the title and hands the URI to a
 * PreviewPlayer. When onPrepared runs, it sets the seek bar range, takes transient audio focus,
 * starts playback and posts a ProgressUpdater on the shared handler. The button, completion and
 * start paths all go through refreshControls to keep the icon in step with the player. Every load
 * or playback error ends in onError, which shows a toast and finishes. onDestroy cancels the
 * posted updates and releases the player and the focus.
 */
package com.pelrolix.music.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolix.music.R;

/**
 * Plays an audio URI that another app sends with VIEW: its title, a seek bar and a play/pause
 * button. A URI that cannot be played is reported and the screen closes.
 */
public class AudioPreview extends Activity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {
    PreviewPlayer player;
    AudioManager audioManager;
    SeekBar progressBar;
    final Handler handler = new Handler();
    /**
     * Set from getDuration in onPrepared, in milliseconds. It is the seek bar maximum and the
     * position shown on completion.
     */
    int duration;
    boolean seeking;
    boolean resumeAfterFocus;
    /**
     * Kept in a field because abandonAudioFocus must receive the same listener instance that
     * requestAudioFocus was given.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new PreviewFocusListener(this);
    private ImageButton playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no data there is nothing to play. Returning before setContentView means no view
        // fields are set.
        if (uri == null) {
            finish();
            return;
        }
        setContentView(R.layout.audio_preview);
        ((TextView) findViewById(R.id.preview_title)).setText(titleOf(uri));
        progressBar = (SeekBar) findViewById(R.id.preview_progress);
        playPause = (ImageButton) findViewById(R.id.preview_playpause);
        playPause.setOnClickListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        player = new PreviewPlayer();
        player.attach(this);
        // A synchronous failure in loadSource takes the same path as a playback error: a toast,
        // then finish.
        try {
            player.loadSource(uri);
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Prefers the media store TITLE column. A null cursor, no row, a null title or any exception
     * from the provider falls back to the URI's last path segment.
     */
    private String titleOf(Uri uri) {
        try {
            Cursor c = getContentResolver().query(uri, new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst() && c.getString(0) != null) return c.getString(0);
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
        }
        return uri.getLastPathSegment();
    }

    public void onPrepared(MediaPlayer mp) {
        // Preparation can finish after an error has already called finish(); playback must not
        // start then.
        if (isFinishing()) return;
        duration = player.getDuration();
        // The bar is scaled in milliseconds, so its progress is the playback position itself.
        progressBar.setMax(duration);
        progressBar.setOnSeekBarChangeListener(new PreviewSeekListener(this));
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        startPlayback();
        // The updater runs on the handler, whose queue onDestroy clears.
        handler.post(new ProgressUpdater(this));
    }

    void startPlayback() {
        player.start();
        refreshControls();
    }

    void refreshControls() {
        // The player is null after onDestroy, and then the play icon shows.
        boolean playing = player != null && player.isPlaying();
        playPause.setImageResource(playing ? R.drawable.btn_playback_ic_pause : R.drawable.btn_playback_ic_play);
    }

    @Override
    public void onClick(View v) {
        // Taps before preparation finishes, or after release, are ignored.
        if (player == null || !player.isPrepared()) return;
        if (player.isPlaying()) {
            player.pause();
            refreshControls();
        } else {
            startPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, R.string.preview_cannot_play, Toast.LENGTH_SHORT).show();
        finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Pins the bar to the end and switches the icon back to play.
        progressBar.setProgress(duration);
        refreshControls();
    }

    @Override
    protected void onDestroy() {
        // Pending updater callbacks are removed before release, so none runs against a released
        // player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
            // Focus is abandoned only when a player exists, that is, only when onCreate got past
            // the null-URI check.
            audioManager.abandonAudioFocus(focusListener);
        }
        super.onDestroy();
    }
}
