/*
 * Media player for the audio preview that prepares asynchronously and remembers when preparation
 * has finished. attach must run before loadSource, because loadSource passes the preview as the
 * Context for the data source and onPrepared forwards to it.
 */
package com.pelrolix.music.ui;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

class PreviewPlayer extends MediaPlayer
        implements MediaPlayer.OnPreparedListener {
    AudioPreview preview;
    boolean prepared;

    PreviewPlayer()
    {
        super();
        prepared = false;
    }

    public void attach(AudioPreview preview)
    {
        this.preview = preview;
        setOnPreparedListener(this);
        // Errors and completion go straight to the preview.
        setOnErrorListener(preview);
        setOnCompletionListener(preview);
    }

    public void loadSource(Uri uri)
            throws IOException
    {
        setDataSource(preview, uri);
        prepareAsync();
    }

    public void onPrepared(MediaPlayer mp)
    {
        // The flag is set before forwarding, so the preview's onPrepared already sees isPrepared()
        // return true.
        prepared = true;
        preview.onPrepared(mp);
    }

    boolean isPrepared()
    {
        return prepared;
    }
}
