package com.pelrolix.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrolix.music.R;

/**
 * Asks before deleting the tracks in the long array extra "items"; extra "description" says what
 * they are.
 */
public class DeleteItems extends Activity {
    long[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_items);
        items = getIntent().getLongArrayExtra("items");
        String description = getIntent().getStringExtra("description");
        if (description != null) ((TextView) findViewById(R.id.delete_prompt)).setText(description);
        findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this));
        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
    }
}
