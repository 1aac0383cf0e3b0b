/*
 * Click handler for the tag editor that accepts clicks and does nothing with them.
 */
package com.pelrolix.music.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final AudioTagEditorActivity activity;

    NoOpClickListener(AudioTagEditorActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
    }
}
