package com.pelrolix.music.ui;

import android.view.View;

import com.pelrolix.music.utils.MusicUtils;

class DeleteClickListener implements View.OnClickListener {
    final DeleteItems items;

    DeleteClickListener(DeleteItems deleteitems)
    {
        super();
        items = deleteitems;
    }

    public void onClick(View v)
    {
        // Deletes first; finish() comes after, with no result set.
        MusicUtils.deleteItems(items, items.items);
        items.finish();
    }
}
