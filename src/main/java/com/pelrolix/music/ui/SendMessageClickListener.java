/*
 * Click handler that posts message 0 to the tag editor's handler, which toggles the list mode.
 */
package com.pelrolix.music.ui;

import android.view.View;

class SendMessageClickListener implements View.OnClickListener {

    final AudioTagEditorActivity activity;

    SendMessageClickListener(AudioTagEditorActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.handler.sendEmptyMessage(0);
    }
}
