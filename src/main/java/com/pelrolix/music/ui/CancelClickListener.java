/*
 * Cancel button handler that reports RESULT_CANCELED to whoever started DeleteItems, then closes
 * it.
 */
package com.pelrolix.music.ui;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final DeleteItems activity;

    CancelClickListener(DeleteItems activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
