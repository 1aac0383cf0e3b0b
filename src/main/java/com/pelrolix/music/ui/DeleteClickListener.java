/*
 * Confirm button handler that deletes the activity's items through MusicUtils and then closes the
 * activity without setting a result.
 */
package com.pelrolix.music.ui;

import android.view.View;

import com.pelrolix.music.utils.MusicUtils;

class DeleteClickListener implements View.OnClickListener {
    final DeleteItems activity;

    DeleteClickListener(DeleteItems activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        MusicUtils.deleteItems(activity, activity.items);
        activity.finish();
    }
}
