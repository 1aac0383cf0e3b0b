package com.pelrolix.music.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final AudioTagEditorActivity activity;

    NoOpClickListener(AudioTagEditorActivity activity1)
    {
        super();
        activity = activity1;
    }

    /**
     * Consumes the click without doing anything.
     */
    public void onClick(View v)
    {
    }
}
