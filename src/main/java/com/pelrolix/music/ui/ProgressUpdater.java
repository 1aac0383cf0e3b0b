/*
 * Moves the preview progress bar to the current playback position and reschedules itself every 200
 * ms.
 */
package com.pelrolix.music.ui;

class ProgressUpdater implements Runnable {
    final AudioPreview preview;

    ProgressUpdater(AudioPreview preview)
    {
        super();
        this.preview = preview;
    }


    public void run()
    {
        // The update is skipped while the user drags, and while the duration is still 0.
        if (preview.player != null && !preview.seeking && preview.duration != 0)
        {
            preview.progressBar.setProgress(preview.player
                    .getCurrentPosition());
        }
        // Clearing the handler first leaves the runnable posted next as the only item this call
        // queues.
        preview.handler.removeCallbacksAndMessages(null);
        preview.handler.postDelayed(new ProgressUpdater(preview), 200L);
    }
}
