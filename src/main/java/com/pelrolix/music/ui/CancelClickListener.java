package com.pelrolix.music.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final DeleteItems items;

    CancelClickListener(DeleteItems deleteitems)
    {
        super();
        items = deleteitems;
    }

    public void onClick(View v)
    {
        // 0 is Activity.RESULT_CANCELED.
        items.setResult(0);
        items.finish();
    }
}
